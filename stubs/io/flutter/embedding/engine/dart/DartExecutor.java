// Stand-in for the Flutter embedding's DartExecutor: the engine's BinaryMessenger. No Dart code runs; messages the
// host sends go to the engine's DartEnd (which a test or the start command drives), and messages from the DartEnd
// reach the host handlers on the main looper, the platform thread.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
  private final DartEnd dartEnd = new DartEnd(this);

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  public DartEnd getDartEnd() {
    return dartEnd;
  }

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    dartEnd.receive(channel, message, callback);
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
  }

  /** A message from Dart: runs the host handler on the main looper (at once when already there). */
  void dispatch(String channel, ByteBuffer message, BinaryReply reply) {
    Runnable deliver = () -> {
      BinaryMessageHandler handler = handlers.get(channel);
      if (handler == null) reply.reply(null); else handler.onMessage(message, reply);
    };
    if (Looper.myLooper() == Looper.getMainLooper()) deliver.run(); else new Handler(Looper.getMainLooper()).post(deliver);
  }
}
