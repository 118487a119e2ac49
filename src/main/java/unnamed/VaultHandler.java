/*
 * Hands the credentials channel's calls to CredentialVault and answers what it returns.
 */
package unnamed;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.CredentialVault;

public final class VaultHandler implements CallHandler {

    @Override
    public void onMethodCall(ReminderPlugin call, MethodResult result) {
        // Read for every method, though only save, load and delete use it; it is null when absent.
        String destination = (String) call.argument("destination");
        // A null method name throws NullPointerException from this switch, so no answer is sent.
        switch ((String) call.primary) {
            case "save":
                // Each case answers once, on the calling thread, with whatever CredentialVault
                // returns.
                result.success(CredentialVault.save(destination, (String) call.argument("password")));
                break;
            case "load":
                result.success(CredentialVault.load(destination));
                break;
            case "delete":
                result.success(CredentialVault.delete(destination));
                break;
            case "accounts":
                result.success(CredentialVault.accounts());
                break;
            case "clear":
                result.success(CredentialVault.clear());
                break;
            case "saveSession":
                // Only the profile argument is passed; destination plays no part in session calls.
                result.success(CredentialVault.saveSession((String) call.argument("profile")));
                break;
            case "loadSession":
                result.success(CredentialVault.loadSession());
                break;
            case "deleteSession":
                result.success(CredentialVault.deleteSession());
                break;
            case "hasSession":
                result.success(CredentialVault.hasSession());
                break;
            default:
                // Any other method name answers not implemented.
                result.notImplemented();
        }
    }
}
