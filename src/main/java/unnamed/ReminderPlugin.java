/*
 * Implements many small Flutter-embedding roles in one class: kind chooses the role, and primary
 * and secondary hold that role's two collaborators. Constructors wire handlers for the platform,
 * text-input, localization, process-text and key-event channels. The interface methods forward
 * platform-view, accessibility and reply calls to those collaborators. For reminders, a method
 * call is either answered directly from SharedPreferences, JobScheduler and NotificationManager or
 * handed to ReminderExecutor, and every schedule change passes through replaceSchedule, which
 * validates, persists and re-arms AlarmManager alarms. Snapshot reads, writes and erases share one
 * static lock and store AES-GCM ciphertext, keyed from the Android keystore, in an AtomicFile.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.service.notification.StatusBarNotification;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.AtomicFile;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.ReminderRefreshJob;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constructor fixes kind and fills primary and secondary. Methods cast those fields to the
 * types of their own role, so calling a method meant for another kind fails at one of its casts.
 */
public final class ReminderPlugin implements MessageReply, BinaryHandler, KeyResponder, CallHandler, ViewsHandler, ViewsHandlerV2, ViewAccessibilityDelegate {
   public static ReminderPlugin instance;
   public static Object cachedPlugin;
   /**
    * Monitor shared by every snapshot-role instance, which stores it in secondary through the
    * Context constructor, so reads, writes and erases from different instances never overlap.
    */
   public static final Object snapshotLock = new Object();
   // Selects which of the roles below this instance plays.
   public final int kind;
   /**
    * primary and secondary carry the role's collaborators. Examples are a Context and a
    * main-thread Handler for kind 16, or the snapshot directory and snapshotLock for the file
    * role. For a decoded method call, primary is the method name and secondary the arguments.
    */
   public Object primary;
   public Object secondary;

   /**
    * Keyboard-state handler (kind 7): primary starts as an empty map and later holds the last
    * pressed-keys view returned to callers.
    */
   public ReminderPlugin(ChannelHandler handler) {
      this.kind = 7;
      this.secondary = handler;
      this.primary = new HashMap();
   }

   /**
    * Key-event responder (kind 6): primary is the channel that events go out on, and secondary
    * turns each event's Unicode value into the character sent with it.
    */
   public ReminderPlugin(KeyEventChannel keyChannel) {
      this.kind = 6;
      this.secondary = new CharacterCombiner();
      this.primary = keyChannel;
   }

   /**
    * Kind 12 installs a kind-13 ChannelHandler that points back at this instance as the handler's
    * delegate, so the handler reaches this object through it.
    */
   public ReminderPlugin(android.app.Activity host, ChannelHandler handler) {
      this.kind = 12;
      this.primary = host;
      this.secondary = handler;
      handler.delegate = new ChannelHandler(13, this);
   }

   /**
    * Kind 11 gets a LongSparseArray and a PriorityQueue. Every other kind gets a ReentrantLock and
    * an insertion-ordered LinkedHashMap, which is what the text-input constructor's nested kind-4
    * instance receives.
    */
   public ReminderPlugin(int kind) {
      this.kind = kind;
      switch (kind) {
         case 11:
            this.primary = new LongSparseArray();
            this.secondary = new PriorityQueue();
            break;
         default:
            this.primary = new ReentrantLock();
            this.secondary = new LinkedHashMap();
      }
   }

   /**
    * Only kind is set; primary and secondary stay null.
    */
   public ReminderPlugin(int kind, boolean marker) {
      this.kind = kind;
   }

   public ReminderPlugin(Object primary, Object secondary, int kind, boolean marker) {
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
   }

   /**
    * Takes secondary before primary. onMessage uses this form to build its kind-2 reply adapter,
    * with this channel wrapper as secondary and the raw reply as primary.
    */
   public ReminderPlugin(int kind, Object secondary, Object primary) {
      this.kind = kind;
      this.secondary = secondary;
      this.primary = primary;
   }

   /**
    * Kind 17 first disables handwriting on the view on API 33 and later. It then becomes the
    * handler's delegate so that the handler's callbacks arrive here.
    */
   public ReminderPlugin(View view, InputMethodManager inputMethodManager, ChannelHandler handler) {
      this.kind = 17;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         ApiHelpers.disableAutoHandwriting(view);
      }

      this.secondary = view;
      this.primary = inputMethodManager;
      handler.delegate = this;
   }

   /**
    * Kind 16 stores the context and a Handler on the main looper. Any other kind resolves the
    * canonical no-backup files directory, points at a subdirectory inside it, and shares
    * snapshotLock. getCanonicalFile can throw IOException, which sneakyThrow passes on unchecked
    * because this constructor declares no checked exceptions.
    */
   public ReminderPlugin(Context context, int kind) {
      try {
         this.kind = kind;
         switch (kind) {
            case 16:
               this.primary = context;
               this.secondary = new Handler(Looper.getMainLooper());
               return;
            default:
               this.primary = new File(context.getApplicationContext().getNoBackupFilesDir().getCanonicalFile(), "ginkgo-learning-snapshots-v1");
               this.secondary = snapshotLock;
               return;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Kind 20 pairs the given text-input handler with a fresh kind-4 instance that holds a lock and
    * a LinkedHashMap.
    */
   public ReminderPlugin(TextInputHandler textInputHandler) {
      this.kind = 20;
      ReminderPlugin nested = new ReminderPlugin(4);
      this.primary = textInputHandler;
      this.secondary = nested;
   }

   /**
    * Creates a JSON method channel on the messenger and installs a handler bound to this instance.
    * Kind 13 uses flutter/platform, kind 19 flutter/textinput, and any other kind
    * flutter/localization. The channel is stored in primary before its handler is set.
    */
   public ReminderPlugin(MessageChannel messenger, int kind) {
      this.kind = kind;
      Channel channel;
      switch (kind) {
         case 13:
            ChannelHandler platformHandler = new ChannelHandler(14, this);
            channel = new Channel(messenger, "flutter/platform", JsonCallCodec.DEFAULT, null);
            this.primary = channel;
            channel.setHandler(platformHandler);
            return;
         case 19:
            TextInputHandler textInputHandler = new TextInputHandler(4, this);
            channel = new Channel(messenger, "flutter/textinput", JsonCallCodec.DEFAULT, null);
            this.primary = channel;
            channel.setHandler(textInputHandler);
            return;
         default:
            ChannelHandler localizationHandler = new ChannelHandler(9, this);
            channel = new Channel(messenger, "flutter/localization", JsonCallCodec.DEFAULT, null);
            this.primary = channel;
            channel.setHandler(localizationHandler);
            return;
      }
   }

   /**
    * Kind 15 keeps only the PackageManager. The flutter/processtext channel uses the binary codec
    * and is held only through the kind-23 handler registered on it.
    */
   public ReminderPlugin(MessageChannel messenger, PackageManager packageManager) {
      this.kind = 15;
      ChannelHandler handler = new ChannelHandler(23, this);
      this.primary = packageManager;
      new Channel(messenger, "flutter/processtext", BinaryCallCodec.DEFAULT, null).setHandler(handler);
   }

   /**
    * Builds the editing-state map with keys text, selectionBase, selectionExtent, composingBase
    * and composingExtent, boxing the values as given.
    */
   public static HashMap editingState(String text, int selectionBase, int selectionExtent, int composingBase, int composingExtent) {
      HashMap state = new HashMap();
      state.put("text", text);
      state.put("selectionBase", selectionBase);
      state.put("selectionExtent", selectionExtent);
      state.put("composingBase", composingBase);
      state.put("composingExtent", composingExtent);
      return state;
   }

   /**
    * Uses lstat so a link is reported as a link rather than followed. A missing path (ENOENT)
    * counts as not a symlink. Any other errno becomes an IOException, so callers never proceed on
    * a path they could not inspect.
    */
   public static boolean isSymlink(File file) throws IOException {
      try {
         return OsConstants.S_ISLNK(Os.lstat(file.getAbsolutePath()).st_mode);
      } catch (ErrnoException exception) {
         if (exception.errno != OsConstants.ENOENT) {
            throw new IOException("snapshot path unavailable");
         } else {
            return false;
         }
      }
   }

   /**
    * Accepts only files of 1 to 524320 bytes and sizes the buffer from the channel size up front.
    * A read that ends early means the file changed during the read and raises an IOException. A
    * 0-byte file, for example, is rejected before any read.
    */
   public static byte[] readFile(FileInputStream inputStream) throws IOException {
      long fileSize = inputStream.getChannel().size();
      if (fileSize > 0L && fileSize <= 524320L) {
         int arraySize = (int) fileSize;
         byte[] buffer = new byte[arraySize];
         int offset = 0;
         while (offset < buffer.length) {
            int read = inputStream.read(buffer, offset, buffer.length - offset);
            if (read <= 0) {
               throw new IOException("snapshot size changed");
            }
            offset += read;
         }
         // One extra read tells a file that grew after size() apart from one that matched exactly;
         // any further byte is treated as a change.
         if (inputStream.read() != -1) {
            throw new IOException("snapshot size changed");
         }
         return buffer;
      } else {
         throw new IOException("snapshot size rejected");
      }
   }

   /**
    * Turns a JSON list of DeviceOrientation names into a single orientation code. Each name
    * matched against the four candidates sets one bit chosen by the value's ordinal. firstMask
    * keeps the mask as it stood after the first match, so it holds only the first entry's bit. A
    * name matching no candidate calls Checks.failWith and yields 0.
    */
   public static int decodeOrientations(ReminderPlugin owner, JSONArray encoded) {
      try {
         int landscape = 0;
         int index = 0;
         int mask = 0;
         int firstMask = 0;

         // Labelled loop: a match advances index and restarts the candidate scan for the next
         // entry. Falling out of the inner for means the name was unknown.
         nextEntry:
         while (index < encoded.length()) {
            String name = encoded.getString(index);
            for (int value : IntEnums.valuesOf(4)) {
               String candidate;
               switch (value) {
                  case 1:
                     candidate = "DeviceOrientation.portraitUp";
                     break;
                  case 2:
                     candidate = "DeviceOrientation.portraitDown";
                     break;
                  case 3:
                     candidate = "DeviceOrientation.landscapeLeft";
                     break;
                  case 4:
                     candidate = "DeviceOrientation.landscapeRight";
                     break;
                  default:
                     throw null;
               }

               // Repeating a name ORs the same bit again, so duplicates leave the result
               // unchanged.
               if (candidate.equals(name)) {
                  switch (IntEnums.ordinalOf(value)) {
                     case 0:
                        mask |= 1;
                        break;
                     case 1:
                        mask |= 4;
                        break;
                     case 2:
                        mask |= 2;
                        break;
                     case 3:
                        mask |= 8;
                  }

                  // Only the first matched entry fills firstMask; later entries still add their
                  // bits to mask.
                  if (firstMask == 0) {
                     firstMask = mask;
                  }
                  index++;
                  continue nextEntry;
               }
            }

            Checks.failWith(name, "No such DeviceOrientation: ");
            return 0;
         }

         // mask 0 only happens for an empty array and gives -1. Single bits and some combinations
         // map to fixed codes, for example 4 to 9, 5 to 12, 10 to 11 and 15 to 13. Other
         // combinations fall back on the first entry's bit. If mask is 6 and the first entry set
         // bit 4, the result is 9. If the first entry set bit 2, the result is 0, because
         // landscape keeps its initial 0.
         switch (mask) {
            case 0:
               return -1;
            case 2:
               return landscape;
            case 3:
            case 6:
            case 7:
            case 9:
            case 12:
            case 13:
            case 14:
               if (firstMask == 2) {
                  return landscape;
               }
               if (firstMask == 4) {
                  return 9;
               }
               if (firstMask == 8) {
                  return 8;
               }
               return 1;
            case 4:
               return 9;
            case 5:
               return 12;
            case 8:
               return 8;
            case 10:
               return 11;
            case 11:
               return 2;
            case 15:
               return 13;
            default:
               return 1;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Maps each SystemUiOverlay name to its constant, in input order. Ordinal 0 adds TOP_OVERLAYS
    * and ordinal 1 adds BOTTOM_OVERLAYS; a matched constant of any other ordinal adds nothing. An
    * unknown name calls Checks.failWith and returns null instead of a partial list. An empty array
    * yields an empty list.
    */
   public static ArrayList decodeOverlays(ReminderPlugin owner, JSONArray encoded) throws JSONException {
      ArrayList overlays = new ArrayList();

      nextEntry:
      for (int index = 0; index < encoded.length(); ++index) {
         String name = encoded.getString(index);
         for (OverlayTarget overlay : OverlayTarget.values()) {
            if (overlay.label.equals(name)) {
               switch (overlay.ordinal()) {
                  case 0:
                     overlays.add(OverlayTarget.TOP_OVERLAYS);
                     break;
                  case 1:
                     overlays.add(OverlayTarget.BOTTOM_OVERLAYS);
               }
               continue nextEntry;
            }
         }

         Checks.failWith(name, "No such SystemUiOverlay: ");
         return null;
      }

      return overlays;
   }

   /**
    * Scans the four SystemUiMode names in IntEnums order and returns 1 to 4 by the matched value's
    * ordinal; any ordinal past 2 gives 4. No match calls Checks.failWith and returns 0.
    */
   public static int decodeUiMode(ReminderPlugin owner, String encoded) {
      int index = 0;
      int[] values = IntEnums.valuesOf(4);
      int count = values.length;

      while (index < count) {
         int value = values[index];
         String candidate;
         switch (value) {
            case 1:
               candidate = "SystemUiMode.leanBack";
               break;
            case 2:
               candidate = "SystemUiMode.immersive";
               break;
            case 3:
               candidate = "SystemUiMode.immersiveSticky";
               break;
            case 4:
               candidate = "SystemUiMode.edgeToEdge";
               break;
            default:
               throw null;
         }

         if (candidate.equals(encoded)) {
            switch (IntEnums.ordinalOf(value)) {
               case 0:
                  return 1;
               case 1:
                  return 2;
               case 2:
                  return 3;
               default:
                  return 4;
            }
         }

         ++index;
      }

      Checks.failWith(encoded, "No such SystemUiMode: ");
      return 0;
   }

   /**
    * Each key that is absent or JSON null becomes null, or 0 for the two icon-brightness fields.
    * Present values are read as int or boolean, or parsed by IntEnums.parseBrightness. getInt and
    * getBoolean throw JSONException on values of the wrong type.
    */
   public static ChromeStyle decodeChromeStyle(ReminderPlugin owner, JSONObject encoded) throws JSONException {
      Integer statusBarColor = encoded.isNull("statusBarColor") ? null : encoded.getInt("statusBarColor");
      int statusBarIconBrightness = encoded.isNull("statusBarIconBrightness") ? 0 : IntEnums.parseBrightness(encoded.getString("statusBarIconBrightness"));
      Boolean statusBarContrastEnforced = encoded.isNull("systemStatusBarContrastEnforced") ? null : encoded.getBoolean("systemStatusBarContrastEnforced");
      Integer navigationBarColor = encoded.isNull("systemNavigationBarColor") ? null : encoded.getInt("systemNavigationBarColor");
      int navigationBarIconBrightness = encoded.isNull("systemNavigationBarIconBrightness") ? 0 : IntEnums.parseBrightness(encoded.getString("systemNavigationBarIconBrightness"));
      Integer navigationBarDividerColor = encoded.isNull("systemNavigationBarDividerColor") ? null : encoded.getInt("systemNavigationBarDividerColor");
      Boolean navigationBarContrastEnforced = encoded.isNull("systemNavigationBarContrastEnforced") ? null : encoded.getBoolean("systemNavigationBarContrastEnforced");
      return new ChromeStyle(statusBarColor, statusBarIconBrightness, statusBarContrastEnforced, navigationBarColor,
              navigationBarIconBrightness, navigationBarDividerColor, navigationBarContrastEnforced);
   }

   /**
    * Like the other view calls, this runs the surface-view controller's lookup first and then acts
    * through the primary controller's handler.
    */
   @Override
   public void dispose(int viewId) {
      ((SurfaceViewHostController) this.secondary).viewById(viewId);
      ((ViewHostController) this.primary).handler.dispose(viewId);
   }

   @Override
   public void handleEvent(KeyEvent event, KeyHandledCallback callback) {
      byte keyUp = 0;
      int action = event.getAction();
      if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
         callback.onHandled(false);
      } else {
         Character character = ((CharacterCombiner) this.secondary).apply(event.getUnicodeChar());
         if (action != KeyEvent.ACTION_DOWN) {
            keyUp = 1;
         }

         KeyEventChannel keyChannel = (KeyEventChannel) this.primary;
         KeyReply reply = new KeyReply(callback);
         Channel channel = keyChannel.channel;
         HashMap message = new HashMap();
         String type;
         if (keyUp != 0) {
            type = "keyup";
         } else {
            type = "keydown";
         }

         // The message carries the code point under the current meta state, the plainCodePoint
         // computed with no modifiers, and the combined character.
         message.put("type", type);
         message.put("keymap", "android");
         message.put("flags", event.getFlags());
         message.put("plainCodePoint", event.getUnicodeChar(0));
         message.put("codePoint", event.getUnicodeChar());
         message.put("keyCode", event.getKeyCode());
         message.put("scanCode", event.getScanCode());
         message.put("metaState", event.getMetaState());
         message.put("character", character.toString());
         message.put("source", event.getSource());
         message.put("deviceId", event.getDeviceId());
         message.put("repeatCount", event.getRepeatCount());
         // The callback's answer comes back later through the KeyReply chain; this method returns
         // without waiting.
         channel.send(message, new KeyReply(reply));
      }
   }

   @Override
   public void detachAccessibility() {
      ((ViewHostController) this.primary).detachAccessibility();
      ((SurfaceViewHostController) this.secondary).detachAccessibility();
   }

   /**
    * Checks for a configuration map and a 32-character lowercase hex owner; each failure goes to
    * Checks.fail before anything is written. A changed owner first clears every scheduled
    * reminder. The background preferences get a fresh generation UUID, with lastRun and status
    * cleared, whenever the owner or either flag differs or the generation is missing. Then the
    * periodic job is scheduled or cancelled and the groups are applied.
    */
   public void configureReminders(Object configuration) throws JSONException {
      Context context = (Context) this.primary;
      Map map = configuration instanceof Map ? (Map) configuration : null;
      if (map == null) {
         Checks.fail("Missing reminder configuration");
         return;
      }

      Object ownerObj = map.get("owner");
      String owner = ownerObj instanceof String ? (String) ownerObj : null;
      if (owner == null) {
         Checks.fail("Missing reminder owner");
         return;
      }

      Pattern ownerRegex = Pattern.compile("[a-f0-9]{32}");
      if (!ownerRegex.matcher(owner).matches()) {
         Checks.fail("Check failed.");
         return;
      }

      SharedPreferences bgPrefs = context.getSharedPreferences("reminder-background-v1", Context.MODE_PRIVATE);
      // Compared before anything is written, so the clearing replace runs only when a different
      // owner, or the first one, arrives.
      boolean ownerChanged = !Intrinsics.areEqual(bgPrefs.getString("owner", null), owner);
      List emptyPlans = EmptyList.INSTANCE;
      if (ownerChanged) {
         replaceSchedule(emptyPlans);
      }

      // Only Boolean.TRUE counts; a missing key, null or any other value leaves the flag off.
      boolean checkin = Intrinsics.areEqual(map.get("checkin"), Boolean.TRUE);
      boolean homework = Intrinsics.areEqual(map.get("homework"), Boolean.TRUE);

      SharedPreferences prefs = context.getSharedPreferences("reminder-background-v1", Context.MODE_PRIVATE);
      boolean needsUpdate = !Intrinsics.areEqual(prefs.getString("owner", null), owner)
              || prefs.getBoolean("checkin", false) != checkin
              || prefs.getBoolean("homework", false) != homework
              || !prefs.contains("generation");

      // commit is synchronous, so a failed write stops the call here, before the job or the plans
      // are touched.
      if (needsUpdate) {
         SharedPreferences.Editor editor = prefs.edit();
         editor.putString("owner", owner);
         editor.putBoolean("checkin", checkin);
         editor.putBoolean("homework", homework);
         editor.putString("generation", UUID.randomUUID().toString());
         editor.remove("lastRun");
         editor.remove("status");
         if (!editor.commit()) {
            Checks.fail("Check failed.");
            return;
         }
      }

      JobScheduler scheduler = context.getSystemService(JobScheduler.class);
      // Job 7109 is scheduled only when no job with that id is pending, so repeated calls keep the
      // existing job. It repeats every 15 minutes, needs any network and is persisted across
      // reboots. With both flags off, the job is cancelled.
      if (checkin || homework) {
         if (scheduler.getPendingJob(7109) == null) {
            JobInfo job = new JobInfo.Builder(7109,
                    new ComponentName(context, ReminderRefreshJob.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(15 * 60 * 1000L)
                    .setPersisted(true)
                    .build();
            if (scheduler.schedule(job) != JobScheduler.RESULT_SUCCESS) {
               Checks.fail("Check failed.");
               return;
            }
         }
      } else {
         scheduler.cancel(7109);
      }

      // A non-list groups value becomes empty; scheduleReminders then keeps every stored plan and
      // adds none from plans.
      Object groupsObj = map.get("groups");
      List groups = groupsObj instanceof List ? (List) groupsObj : emptyPlans;
      Object plans = map.get("plans");
      scheduleReminders(groups, plans);
   }

   /**
    * Replaces the plans of the named groups and keeps the rest. Every group must be checkin,
    * homework, course or task, or Checks.fail stops the call. Stored plans of other groups are
    * rebuilt as read-only maps, incoming reminders of the named groups are added, and the set is
    * sorted before replaceSchedule. For example, stored [checkin A, task B] with groups [checkin]
    * and incoming [checkin C, task D] gives [task B, checkin C] before sorting.
    */
   public void scheduleReminders(List groups, Object reminders) throws JSONException {
      if (!groups.isEmpty()) {
         for (Object group : groups) {
            if (!kotlin.collections.CollectionsKt.listOf(new String[]{"checkin", "homework", "course", "task"}).contains(group)) {
               Checks.fail("Check failed.");
               return;
            }
         }
      }
      SharedPreferences prefs = ((Context) this.primary).getSharedPreferences("local-reminders", Context.MODE_PRIVATE);
      JSONArray allPlans = new JSONArray(prefs.getString("plans", "[]"));
      ArrayList previous = new ArrayList();
      for (int i = 0; i < allPlans.length(); i++) {
         previous.add(allPlans.getJSONObject(i));
      }
      ArrayList mixed = new ArrayList();
      for (Object oldItem : previous) {
         if (!groups.contains(((JSONObject) oldItem).getString("group"))) {
            mixed.add(oldItem);
         }
      }
      ArrayList mixedData = new ArrayList();
      for (Object oldItem : mixed) {
         JSONObject jsonObject = (JSONObject) oldItem;
         BuildingMap entry = new BuildingMap(8);
         entry.put("key", jsonObject.getString("key"));
         entry.put("group", jsonObject.getString("group"));
         entry.put("at", jsonObject.getLong("at"));
         entry.put("expires", jsonObject.getLong("expires"));
         String title = jsonObject.optString("title", "");
         // Empty title or body strings are left out rather than stored, matching replaceSchedule,
         // which only writes non-blank values.
         String safeTitle = title.length() > 0 ? title : null;
         if (safeTitle != null) {
            entry.put("title", safeTitle);
         }
         String body = jsonObject.optString("body", "");
         String safeBody = body.length() > 0 ? body : null;
         if (safeBody != null) {
            entry.put("body", safeBody);
         }
         // The map is frozen once it is filled; a map left with no entries would be swapped for
         // the shared empty instance.
         entry.checkMutable();
         entry.readOnly = true;
         mixedData.add(entry.count > 0 ? entry : BuildingMap.EMPTY);
      }
      Iterable reminderSource = reminders instanceof List ? (List) reminders : null;
      if (reminderSource == null) reminderSource = EmptyList.INSTANCE;
      ArrayList kept = new ArrayList();
      for (Object item : reminderSource) {
         Map reminder = item instanceof Map ? (Map) item : null;
         // Items that are not maps, or whose group is not among groups, are dropped here.
         if (groups.contains(reminder != null ? reminder.get("group") : null)) {
            kept.add(item);
         }
      }
      ArrayList combined = new ArrayList();
      combined.addAll(mixedData);
      combined.addAll(kept);
      ReminderOrder comparator = new ReminderOrder();
      List sorted;
      // Zero or one element needs no sort. Otherwise the array is sorted in place by ReminderOrder
      // and wrapped as a fixed-size list.
      if (combined.size() <= 1) {
         sorted = (List) kotlin.collections.CollectionsKt.toList(combined);
      } else {
         Object[] array = combined.toArray(new Object[0]);
         if (array.length > 1) {
            Arrays.sort(array, comparator);
         }
         sorted = Arrays.asList(array);
      }
      replaceSchedule(sorted);
   }

   /**
    * Rebuilds maps from every stored plan and runs them through replaceSchedule again. That drops
    * plans now expired and re-arms alarms for the rest. If the result matches the signature stored
    * by a replace earlier in the same second, the duplicate check returns without re-arming.
    */
   public void rescheduleStoredReminders() throws JSONException {
      JSONArray allPlans = new JSONArray(((Context) this.primary).getSharedPreferences("local-reminders", Context.MODE_PRIVATE)
              .getString("plans", "[]"));
      ArrayList plans = new ArrayList();
      for (int i = 0; i < allPlans.length(); i++) {
         plans.add(allPlans.getJSONObject(i));
      }
      ArrayList result = new ArrayList();
      for (Object item : plans) {
         BuildingMap entry = new BuildingMap(8);
         JSONObject jsonObject = (JSONObject) item;
         String planKey = jsonObject.getString("key");
         entry.put("key", planKey);
         String group = jsonObject.getString("group");
         entry.put("group", group);
         long at = jsonObject.getLong("at");
         Long atValue = at;
         entry.put("at", atValue);
         long expiresAt = jsonObject.getLong("expires");
         Long expiresValue = expiresAt;
         entry.put("expires", expiresValue);
         String title = jsonObject.optString("title", "");
         String safeTitle = title.length() > 0 ? title : null;
         if (safeTitle != null) {
            entry.put("title", safeTitle);
         }
         String body = jsonObject.optString("body", "");
         String safeBody = body.length() > 0 ? body : null;
         if (safeBody != null) {
            entry.put("body", safeBody);
         }
         entry.checkMutable();
         entry.readOnly = true;
         result.add(entry.count > 0 ? entry : BuildingMap.EMPTY);
      }
      replaceSchedule(result);
   }

   /**
    * Turns the first 60 entries into validated JSON plans. Each plan needs a key of 64 lowercase
    * hex characters, an allowed group, numeric at and expires, and an expiry still in the future;
    * anything else is skipped silently. Titles and bodies are trimmed and cut to 80 and 140
    * characters. Then old alarms are cancelled, plans saved, stale delivery records pruned, and
    * alarms armed for plans not yet delivered.
    */
   public void replaceSchedule(Object reminders) throws JSONException {
      long now = System.currentTimeMillis();
      List src = reminders instanceof List ? (List) reminders : null;
      if (src == null) src = EmptyList.INSTANCE;
      JSONArray kept = new JSONArray();
      // At most the first 60 reminders are scheduled.
      List limited = src.size() > 60 ? new ArrayList(src.subList(0, 60)) : (List) kotlin.collections.CollectionsKt.toList(src);
      for (Object item : limited) {
         Map reminder = item instanceof Map ? (Map) item : null;
         if (reminder == null) {
            continue;
         }
         Object keyObj = reminder.get("key");
         String key = keyObj instanceof String ? (String) keyObj : null;
         if (key == null) {
            continue;
         }
         Object groupObj = reminder.get("group");
         String group = groupObj instanceof String ? (String) groupObj : null;
         if (group == null) {
            continue;
         }
         Object atObj = reminder.get("at");
         Number at = atObj instanceof Number ? (Number) atObj : null;
         if (at == null) {
            continue;
         }
         long atMillis = at.longValue();
         Object expiresObj = reminder.get("expires");
         Number expires = expiresObj instanceof Number ? (Number) expiresObj : null;
         if (expires == null) {
            continue;
         }
         long expiresMillis = expires.longValue();
         Pattern keyRegex = Pattern.compile("[a-f0-9]{64}");
         if (!keyRegex.matcher(key).matches()
                 || !kotlin.collections.CollectionsKt.listOf(new String[]{"checkin", "homework", "course", "task"}).contains(group)
                 || expiresMillis <= System.currentTimeMillis()) {
            continue;
         }
         JSONObject plan = new JSONObject()
                 .put("key", key)
                 .put("group", group)
                 .put("at", atMillis)
                 .put("expires", expiresMillis);
         Object titleObj = reminder.get("title");
         String title = titleObj instanceof String ? (String) titleObj : null;
         if (title != null) {
            String trimmedTitle = kotlin.text.StringsKt.trim(title).toString();
            if (trimmedTitle.length() > 0) {
               plan.put("title", kotlin.text.StringsKt.take(trimmedTitle, 80));
            }
         }
         Object bodyObj = reminder.get("body");
         String body = bodyObj instanceof String ? (String) bodyObj : null;
         if (body != null) {
            String trimmedBody = kotlin.text.StringsKt.trim(body).toString();
            if (trimmedBody.length() > 0) {
               plan.put("body", kotlin.text.StringsKt.take(trimmedBody, 140));
            }
         }
         kept.put(plan);
      }

      SharedPreferences prefs = ((Context) this.primary).getSharedPreferences("local-reminders", Context.MODE_PRIVATE);
      JSONArray oldPlans = new JSONArray(prefs.getString("plans", "[]"));
      long second = now / 1000L;
      // Skip an identical replace issued within the same second.
      if (second == ReminderExecutor.lastReplaceAt / 1000L) {
         // Both the second and the serialized plan list must match; the signature is the exact
         // string written by the last successful replace.
         String lastSig = prefs.getString("_last_replace_sig", null);
         if (Intrinsics.areEqual(lastSig, kept.toString())) {
            Log.d("Ginkgo", "skipped duplicate replace schedule");
            return;
         }
      }
      // The timestamp lives in the static ReminderExecutor.lastReplaceAt, so the same-second check
      // spans every instance in the process.
      ReminderExecutor.lastReplaceAt = now;
      AlarmManager alarmManager = ((Context) this.primary).getSystemService(AlarmManager.class);
      NotificationManager notificationManager = ((Context) this.primary)
              .getSystemService(NotificationManager.class);
      ArrayList planKeys = new ArrayList();
      for (int i = 0; i < kept.length(); i++) {
         planKeys.add(kept.getJSONObject(i).getString("key"));
      }
      Set keepKeys = kotlin.collections.CollectionsKt.toSet(planKeys);
      // Every old alarm is cancelled, including those for kept keys, because they are re-armed
      // below. A shown notification is cancelled only when its key leaves the plan set, using the
      // key as tag and 0 as id.
      for (int i = 0; i < oldPlans.length(); i++) {
         String oldKey = oldPlans.getJSONObject(i).getString("key");
         alarmManager.cancel(Common.alarmIntent((Context) this.primary, oldKey));
         if (!keepKeys.contains(oldKey)) {
            notificationManager.cancel(oldKey, 0);
         }
      }
      // Plans and the signature are written in one commit. On failure, nothing is armed and
      // Checks.fail reports it.
      if (!prefs.edit()
              .putString("plans", kept.toString())
              .putString("_last_replace_sig", kept.toString())
              .commit()) {
         Checks.fail("Could not persist reminder plans");
         return;
      }
      // delivered maps a key to a millisecond time. Entries at or before now are removed so those
      // keys can be armed again; that includes non-numeric values, for which optLong gives 0.
      String storedDelivered = prefs.getString("delivered", "{}");
      JSONObject deliveredObj = new JSONObject(storedDelivered != null ? storedDelivered : "{}");
      ArrayList expiredKeys = new ArrayList();
      Iterator keys = deliveredObj.keys();
      while (keys.hasNext()) {
         String deliveredKey = (String) keys.next();
         if (deliveredObj.optLong(deliveredKey) <= System.currentTimeMillis()) {
            expiredKeys.add(deliveredKey);
         }
      }
      for (Object expired : expiredKeys) {
         deliveredObj.remove((String) expired);
      }
      if (!prefs.edit().putString("delivered", deliveredObj.toString()).commit()) {
         Checks.fail("Could not persist delivered reminders");
         return;
      }
      // Keys still in delivered are not re-armed. The alarm fires at the plan's at time but no
      // sooner than one second from now, so an at five minutes in the past fires about a second
      // later. RTC_WAKEUP wakes the device, and setAndAllowWhileIdle lets the alarm fire during idle.
      for (int i = 0; i < kept.length(); i++) {
         JSONObject plan = kept.getJSONObject(i);
         String key = plan.getString("key");
         if (!deliveredObj.has(key)) {
            long fireAt = Math.max(System.currentTimeMillis() + 1000L, plan.getLong("at"));
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireAt, Common.alarmIntent((Context) this.primary, key));
         }
      }
   }

   @Override
   public void createHybridView(ViewCreationRequest request) {
      ((ViewHostController) this.primary).handler.createHybridView(request);
      throw null;
   }

   @Override
   public void onTouch(ViewTouch touch) {
      ((SurfaceViewHostController) this.secondary).viewById(touch.viewId);
      ((ViewHostController) this.primary).handler.onTouch(touch);
   }

   /**
    * The flag is set on the controller reached through the primary controller's handler, not on
    * the primary controller itself.
    */
   @Override
   public void setNativeSync(boolean enabled) {
      ((ViewHostController) ((ViewHostController) this.primary).handler.primary).nativeSync = enabled;
   }

   /**
    * Both controllers' accessibility helpers receive the same bridge object.
    */
   @Override
   public void attachAccessibility(io.flutter.view.AccessibilityBridge bridge) {
      ((ViewHostController) this.primary).accessibility.bridge = bridge;
      ((SurfaceViewHostController) this.secondary).accessibility.bridge = bridge;
   }

   @Override
   public void onMessage(ByteBuffer message, ByteReply reply) {
      switch (this.kind) {
         case 3:
            Channel messageChannel = (Channel) this.secondary;
            try {
               ((MessageHandler) this.primary).onMessage(((ValueCodec) messageChannel.codec).decode(message), new ReminderPlugin(2, this, reply));
               return;
            } catch (RuntimeException exception) {
               Log.e("BasicMessageChannel#" + messageChannel.name, "Failed to handle message", exception);
               reply.reply(null);
               return;
            }
         default:
            Channel methodChannel = (Channel) this.secondary;
            CallCodec codec = (CallCodec) methodChannel.codec;
            // Decoding happens outside the try, so a malformed call propagates instead of being
            // answered with an error envelope.
            ReminderPlugin call = codec.decodeCall(message);
            try {
               ((CallHandler) this.primary).onMethodCall(call, new CallResult(0, this, reply));
            } catch (RuntimeException exception) {
               Log.e("MethodChannel#" + methodChannel.name, "Failed to handle method call", exception);
               // The error envelope carries the exception message and the full stack trace.
               reply.reply(codec.encodeError(exception.getMessage(), Log.getStackTraceString(exception)));
            }
      }
   }

   @Override
   public void offset(int viewId, double top, double left) {
      ((SurfaceViewHostController) this.secondary).viewById(viewId);
      ((ViewHostController) this.primary).handler.offset(viewId, top, left);
   }

   @Override
   public void setDirection(int viewId, int direction) {
      ((SurfaceViewHostController) this.secondary).viewById(viewId);
      ((ViewHostController) this.primary).handler.setDirection(viewId, direction);
   }

   @Override
   public boolean usesVirtualDisplay(int viewId) {
      ((SurfaceViewHostController) this.secondary).viewById(viewId);
      return ((ViewHostController) this.primary).usesVirtualDisplay(viewId);
   }

   /**
    * A view type with no registered factory is rejected with an IllegalStateException that names
    * the type.
    */
   @Override
   public void createPlatformView(ViewCreationRequest request) {
      ViewFactoryRegistry registry = ((SurfaceViewHostController) ((SurfaceViewHostController) this.secondary).handler.primary).registry;
      String viewType = request.viewType;
      if (registry.factories.get(viewType) == null) {
         throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
      } else {
         throw new ClassCastException();
      }
   }

   @Override
   public long createTextureView(ViewCreationRequest request) {
      ((ViewHostController) this.primary).handler.createTextureView(request);
      throw null;
   }

   @Override
   public void onMethodCall(ReminderPlugin call, MethodResult result) {
      try {
         switch (this.kind) {
            case 7:
               ChannelHandler handler = (ChannelHandler) this.secondary;
               Coordinator keyboard = (Coordinator) handler.delegate;
               // With no keyboard delegate, the stored map is returned for any method name.
               if (keyboard == null) {
                  result.success((Map) this.primary);
                  return;
               }

               if (!((String) call.primary).equals("getKeyboardState")) {
                  result.notImplemented();
                  return;
               }

               try {
                  // The result is an unmodifiable view of the first responder's live pressedKeys
                  // map, kept in primary for later calls.
                  this.primary = Collections.unmodifiableMap(((EmbedderResponder) ((KeyResponder[]) keyboard.members)[0]).pressedKeys);
               } catch (IllegalStateException exception) {
                  result.error("error", exception.getMessage(), null);
               }

               result.success((Map) this.primary);
               return;
            default:
               Context context = (Context) this.primary;
               String method = (String) call.primary;
               if (method.equals("backgroundSummary")) {
                  // backgroundSummary reads state without changing it. enabled comes from
                  // ReminderPermissions.activeGrant and scheduled from whether job 7109 is
                  // pending. lastRun defaults to 0 and status to pending.
                  SharedPreferences backgroundPrefs = context.getSharedPreferences("reminder-background-v1", Context.MODE_PRIVATE);
                  Boolean enabled = ReminderPermissions.activeGrant(context) != null;
                  Pair enabledEntry = new Pair("enabled", enabled);
                  Boolean scheduled = context.getSystemService(JobScheduler.class).getPendingJob(7109) != null;
                  Pair scheduledEntry = new Pair("scheduled", scheduled);
                  Long lastRun = backgroundPrefs.getLong("lastRun", 0L);
                  Pair lastRunEntry = new Pair("lastRun", lastRun);
                  String status = backgroundPrefs.getString("status", null);
                  if (status == null) {
                     status = "pending";
                  }

                  result.success(MapUtilsKt.mapOf(enabledEntry, scheduledEntry, lastRunEntry, new Pair("status", status)));
               } else if (method.equals("summary")) {
                  // summary counts stored plans and delivery records; a null stored string falls
                  // back to an empty array or object.
                  SharedPreferences reminderPrefs = context.getSharedPreferences("local-reminders", Context.MODE_PRIVATE);
                  NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                  String storedPlans = reminderPrefs.getString("plans", "[]");
                  Integer planCount = new JSONArray(storedPlans != null ? storedPlans : "[]").length();
                  Pair plansEntry = new Pair("plans", planCount);
                  String storedDelivered = reminderPrefs.getString("delivered", "{}");
                  Integer deliveredCount = new JSONObject(storedDelivered != null ? storedDelivered : "{}").length();
                  Pair deliveredEntry = new Pair("delivered", deliveredCount);
                  StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                  int visible = 0;

                  // Before API 26, notifications have no channel, so every active notification of
                  // the app counts. From API 26 on, only those on campus-reminders-v1 count.
                  for (StatusBarNotification notification : activeNotifications) {
                     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                             || Intrinsics.areEqual(notification.getNotification().getChannelId(), "campus-reminders-v1")) {
                        ++visible;
                     }
                  }

                  Pair[] entries = new Pair[3];
                  entries[0] = plansEntry;
                  entries[1] = deliveredEntry;
                  Integer visibleCount = visible;
                  entries[2] = new Pair("visible", visibleCount);
                  result.success(MapUtilsKt.mapOf(entries));
               } else {
                  // Only replace, synchronize and clearOwner are handed to the executor. The task
                  // gets the call, this instance, the arguments and the result; this method
                  // returns without answering, so the reply is left to that task.
                  if (!kotlin.collections.CollectionsKt.listOf(new String[]{"replace", "synchronize", "clearOwner"}).contains(method)) {
                     result.notImplemented();
                     return;
                  }

                  Object arguments = call.secondary;
                  ReminderExecutor.executor.execute(new ReminderCallTask(call, this, arguments, result, 0));
               }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void clearFocus(int viewId) {
      ((SurfaceViewHostController) this.secondary).viewById(viewId);
      ((ViewHostController) this.primary).handler.clearFocus(viewId);
   }

   /**
    * Kind 2 encodes the value with the codec of the channel held by the wrapped instance and
    * forwards the bytes. Other kinds remove this settings entry from the owner's queue and log an
    * error whenever entries remain afterwards.
    */
   @Override
   public void reply(Object value) {
      switch (this.kind) {
         case 2:
            ((ByteReply) this.primary).reply(((ValueCodec) ((Channel) ((ReminderPlugin) this.secondary).secondary).codec).encode(value));
            break;
         default:
            Coordinator queueOwner = (Coordinator) this.secondary;
            SettingsEntry entry = (SettingsEntry) this.primary;
            ((ConcurrentLinkedQueue) queueOwner.members).remove(entry);
            if (!((ConcurrentLinkedQueue) queueOwner.members).isEmpty()) {
               Log.e("SettingsChannel", "The queue becomes empty after removing config generation " + entry.generation);
            }
      }
   }

   @Override
   public void resize(ViewResizeRequest request, Checks completion) {
      ((SurfaceViewHostController) this.secondary).viewById(request.viewId);
      ((ViewHostController) this.primary).handler.resize(request, completion);
   }

   @Override
   public void viewById(int viewId) {
      ((SurfaceViewHostController) this.secondary).viewById(viewId);
      ((ViewHostController) this.primary).viewById(viewId);
   }

   @Override
   public boolean isSurfaceControlEnabled() {
      FlutterJNI flutterJni = ((SurfaceViewHostController) this.secondary).flutterJni;
      if (flutterJni == null) {
         return false;
      } else {
         return flutterJni.IsSurfaceControlEnabled();
      }
   }

   /**
    * Reads one argument of a decoded call. Null arguments give null, and a Map or JSONObject is
    * looked up by key, with opt returning null when the key is absent. Any other type goes to
    * Checks.failCast.
    */
   public Object argument(String key) {
      Object arguments = this.secondary;
      if (arguments == null) {
         return null;
      }
      if (arguments instanceof Map) {
         return ((Map) arguments).get(key);
      }
      if (arguments instanceof JSONObject) {
         return ((JSONObject) arguments).opt(key);
      }
      Checks.failCast();
      return null;
   }

   /**
    * Guards the snapshot directory before returning an AtomicFile on learning-v1.blob. The
    * directory must not be a symlink, is created only when create is true and only one level deep,
    * and must be a directory whose canonical path equals its absolute path. The base, .bak and
    * .new names must each be neither symlinks nor non-files, since AtomicFile may read or write
    * such files beside the base.
    */
   public AtomicFile openSnapshotFile(boolean create) throws IOException {
      File dir = (File) primary;
      if (isSymlink(dir)) {
         throw new IOException("snapshot directory rejected");
      }
      if (create && !dir.exists() && !dir.mkdir()) {
         throw new IOException("snapshot directory unavailable");
      }
      // The canonical path equals the absolute path only when no path component resolves through a
      // link to somewhere else.
      if (!dir.isDirectory() || !Intrinsics.areEqual(dir.getCanonicalFile(), dir.getAbsoluteFile())) {
         throw new IOException("snapshot directory rejected");
      }
      String[] names = {"learning-v1.blob", "learning-v1.blob.bak", "learning-v1.blob.new"};
      for (String name : names) {
         File file = new File(dir, name);
         if (isSymlink(file)) {
            throw new IOException("snapshot file rejected");
         }
         if (file.exists() && !file.isFile()) {
            throw new IOException("snapshot file rejected");
         }
      }
      return new AtomicFile(new File(dir, "learning-v1.blob"));
   }

   /**
    * Returns null when there is nothing to read: no directory, unless a dangling symlink sits
    * there (which openSnapshotFile then rejects), or neither the base file nor its .bak exists.
    * The keystore key must already exist; it is never created on read. Every failure, including a
    * missing key or a failed decryption, becomes one IOException with a fixed message and no
    * cause.
    */
   public byte[] readSnapshot() throws IOException {
      synchronized (secondary) {
         try {
            File dir = (File) primary;
            if (!dir.exists() && !isSymlink(dir)) {
               return null;
            }
            AtomicFile atomicFile = openSnapshotFile(false);
            if (!atomicFile.getBaseFile().exists()) {
               File backupFile = new File((File) primary, "learning-v1.blob.bak");
               if (!backupFile.exists()) {
                  return null;
               }
            }
            SecretKey key = getOrCreateSnapshotKey(false);
            if (key == null) {
               throw new IOException("snapshot key unavailable");
            }
            byte[] data;
            // AtomicFile.openRead restores from the backup file when one exists, which is why a
            // lone .bak counts as a snapshot.
            FileInputStream inputStream = atomicFile.openRead();
            try {
               data = readFile(inputStream);
            }
            catch (Throwable e) {
               // On a read failure the stream is closed with the failure attached before
               // rethrowing; on success it is closed before decryption.
               CloseableKt.closeFinally(inputStream, e);
               throw e;
            }
            inputStream.close();
            return SnapshotCrypto.decrypt(key, data);
         } catch (Exception exception) {
            throw new IOException("安全快照不可读取，请清除该快照后重试");
         }
      }
   }

   /**
    * Encrypts first, so a key or cipher failure stops before the file is opened; the key is
    * created on the first write. The bytes go through AtomicFile: startWrite, write, then
    * finishWrite commits. If writing fails, failWrite discards the partial file. Any failure
    * surfaces as one IOException with a fixed message.
    */
   public void writeSnapshot(byte[] payload) throws IOException {
      synchronized (secondary) {
         AtomicFile atomicFile;
         try {
            SecretKey key = getOrCreateSnapshotKey(true);
            byte[] encrypted = SnapshotCrypto.encrypt(key, payload);
            atomicFile = openSnapshotFile(true);
            FileOutputStream outputStream = null;
            try {
               outputStream = atomicFile.startWrite();
               outputStream.write(encrypted);
               // sync forces the bytes to storage before finishWrite makes them the current
               // snapshot.
               outputStream.getFD().sync();
               atomicFile.finishWrite(outputStream);
            }
            catch (Exception exception) {
               if (outputStream != null) {
                  atomicFile.failWrite(outputStream);
               }
               throw new IOException("snapshot write unavailable");
            }
         } catch (Exception exception) {
            throw new IOException("安全快照未保存，旧快照未被新数据替代");
         }
      }
   }

   /**
    * Erases under the lock only when the directory exists or is a symlink; openSnapshotFile still
    * rejects the symlink case. After AtomicFile.delete, all three names are checked again, and any
    * one still present raises an error, so success means none remain. Every failure becomes a
    * single IOException with a fixed message.
    */
   public void eraseSnapshot() throws IOException {
      synchronized (secondary) {
         try {
            File dir = (File) primary;
            if (dir.exists() || isSymlink(dir)) {
               openSnapshotFile(false).delete();
               List leftoverFiles = kotlin.collections.CollectionsKt.listOf(new String[]{"learning-v1.blob", "learning-v1.blob.bak", "learning-v1.blob.new"});
               if (!leftoverFiles.isEmpty()) {
                  for (String name : (List<String>) leftoverFiles) {
                     if (new File((File) primary, name).exists()) {
                        throw new IOException("snapshot erase unavailable");
                     }
                  }
               }
            }
         } catch (Exception exception) {
            throw new IOException("安全快照清除失败，请保持离线快照功能关闭");
         }
      }
   }

   /**
    * Loads the AndroidKeyStore and returns the AES key under the fixed alias. A missing key, or an
    * entry that is not a SecretKey, gives null unless create is true. A created key is 256-bit and
    * limited to GCM without padding. It requires randomized encryption, so the keystore generates
    * each IV rather than accepting one from the caller, and it needs no user authentication.
    */
   public static SecretKey getOrCreateSnapshotKey(boolean create) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      // load(null) must run before any lookup, even for the Android keystore.
      keyStore.load(null);

      Key key = keyStore.getKey("ginkgo_learning_snapshots_aes_v1", null);
      SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;

      if (secretKey != null) {
         return secretKey;
      } else if (!create) {
         return null;
      } else {
         KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
         KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                 "ginkgo_learning_snapshots_aes_v1",
                 KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                 .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                 .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                 .setKeySize(256)
                 .setRandomizedEncryptionRequired(true)
                 .setUserAuthenticationRequired(false)
                 .build();

         generator.init(spec);
         return generator.generateKey();
      }
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original throwable is thrown unchanged; the
      // RuntimeException return type only lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
