/*
 * Stand-in for the Flutter engine, io.flutter.embedding.engine.FlutterEngine (with its DartExecutor
 * and messenger; not on Maven Central). It runs no
 * Dart: runEntrypoint only records the entrypoint. The messenger delivers messages from the Dart
 * side (a host script or a test) to the handlers the app registered, and records what the app
 * sends toward Dart, where no handler answers. stop() destroys the engine.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.BinaryHandler;
import unnamed.ByteReply;
import unnamed.Codec;
import unnamed.EngineLoader;
import unnamed.Entrypoint;
import unnamed.MessageChannel;

public class FlutterEngine {
    public final Executor executor = new Executor();
    public volatile boolean stopped;

    public FlutterEngine(Context context, EngineLoader loader, FlutterJNI flutterJNI, boolean registerPlugins, boolean waitForRestoration) {
    }

    public void stop() {
        stopped = true;
        executor.messenger.handlers.clear();
    }

    public static final class Executor {
        public final Messenger messenger = new Messenger();
        public volatile Entrypoint entrypoint;

        public void runEntrypoint(Entrypoint entrypoint, List<String> arguments) {
            this.entrypoint = entrypoint;
        }
    }

    public static final class Messenger implements MessageChannel {
        public final Map<String, BinaryHandler> handlers = new ConcurrentHashMap<>();
        /** Each message the app sent toward Dart: {channel name, message bytes}. */
        public final List<Object[]> sent = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void send(String channel, ByteBuffer message, ByteReply reply) {
            sent.add(new Object[]{channel, message});
            if (reply != null) reply.reply(null);
        }

        @Override
        public void register(String channel, BinaryHandler handler) {
            if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
        }

        @Override
        public Codec prepare(Codec codec) {
            return codec;
        }

        @Override
        public void register(String channel, BinaryHandler handler, Codec queue) {
            register(channel, handler);
        }

        /** A message from the Dart side; with no handler, or when decoding fails, the reply is null. */
        public void deliver(String channel, ByteBuffer message, ByteReply reply) {
            BinaryHandler handler = handlers.get(channel);
            if (handler == null) {
                reply.reply(null);
                return;
            }
            try {
                handler.onMessage(message, reply);
            } catch (RuntimeException e) {
                reply.reply(null);
            }
        }
    }
}
