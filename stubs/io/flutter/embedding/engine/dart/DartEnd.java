// The Dart end of the engine's channels (the Dart half of the app is not in this repository): lets a test or the
// start command play Dart. It calls host MethodChannels and sends host BasicMessageChannel messages (real encoding
// through the codecs), and answers host-to-Dart calls on channels it listens on, recording each one.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler;
import io.flutter.plugin.common.BinaryMessenger.BinaryReply;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DartEnd {
  /** Returned by an Answer for a method Dart does not implement (sends an empty reply). */
  public static final Object NOT_IMPLEMENTED = new Object();
  private static final StandardMethodCodec METHOD_CODEC = StandardMethodCodec.INSTANCE;

  /** Host-to-Dart calls and messages received on listened channels, in order (method is null for messages). */
  public final List<Received> received = new CopyOnWriteArrayList<>();
  private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
  private final DartExecutor host;

  DartEnd(DartExecutor host) {
    this.host = host;
  }

  /** Dart's answer: a value (success), a FlutterException (error envelope) or NOT_IMPLEMENTED. */
  public interface Answer {
    Object answer(String method, Object arguments);
  }

  public static final class Received {
    public final String channel;
    public final String method;
    public final Object arguments;

    Received(String channel, String method, Object arguments) {
      this.channel = channel;
      this.method = method;
      this.arguments = arguments;
    }

    @Override
    public String toString() {
      return channel + (method == null ? "" : "#" + method) + " " + arguments;
    }
  }

  /** The host's reply, filled in when it arrives (done). bytes null: no handler / not implemented. */
  public static final class Reply {
    public volatile boolean done;
    public boolean notImplemented;
    public ByteBuffer bytes;
    public Object value;
    public FlutterException error;

    @Override
    public String toString() {
      return !done ? "pending" : error != null ? "error " + error.code + ": " + error.getMessage() + " " + error.details
          : notImplemented ? "notImplemented" : "success " + value;
    }
  }

  /** Calls a host MethodChannel method, as Dart's invokeMethod does. */
  public Reply invokeHost(String channel, String method, Object arguments) {
    Reply reply = new Reply();
    host.dispatch(channel, METHOD_CODEC.encodeMethodCall(new MethodCall(method, arguments)), bytes -> {
      fill(reply, bytes);
      reply.notImplemented = bytes == null;
      try {
        if (bytes != null) reply.value = METHOD_CODEC.decodeEnvelope(bytes.duplicate());
      } catch (FlutterException e) {
        reply.error = e;
      }
      reply.done = true;
    });
    return reply;
  }

  /** Sends a message to a host BasicMessageChannel; the reply is decoded with the same codec. */
  public Reply sendToHost(String channel, Object message, MessageCodec<Object> codec) {
    Reply reply = new Reply();
    host.dispatch(channel, codec.encodeMessage(message), bytes -> {
      fill(reply, bytes);
      reply.value = codec.decodeMessage(bytes == null ? null : bytes.duplicate());
      reply.done = true;
    });
    return reply;
  }

  private static void fill(Reply reply, ByteBuffer bytes) {
    if (reply.done) throw new IllegalStateException("Reply already submitted");
    reply.bytes = bytes;
  }

  /** Listens on a MethodChannel: records each host invokeMethod and answers it. */
  public void onMethod(String channel, Answer answer) {
    handlers.put(channel, (message, reply) -> {
      MethodCall call = METHOD_CODEC.decodeMethodCall(message);
      received.add(new Received(channel, call.method, call.arguments));
      Object result = answer.answer(call.method, call.arguments);
      if (result == NOT_IMPLEMENTED) {
        reply.reply(null);
      } else if (result instanceof FlutterException) {
        FlutterException e = (FlutterException) result;
        reply.reply(METHOD_CODEC.encodeErrorEnvelope(e.code, e.getMessage(), e.details));
      } else {
        reply.reply(METHOD_CODEC.encodeSuccessEnvelope(result));
      }
    });
  }

  /** Listens on a BasicMessageChannel: records each host message and answers with the encoded value. */
  public void onMessage(String channel, MessageCodec<Object> codec, Answer answer) {
    handlers.put(channel, (message, reply) -> {
      Object value = codec.decodeMessage(message);
      received.add(new Received(channel, null, value));
      reply.reply(codec.encodeMessage(answer.answer(null, value)));
    });
  }

  /** A host send: answered by the Dart handler of the channel, or with null when nothing listens. */
  void receive(String channel, ByteBuffer message, BinaryReply callback) {
    BinaryMessageHandler handler = handlers.get(channel);
    BinaryReply reply = callback != null ? callback : bytes -> { };
    if (handler == null) reply.reply(null); else handler.onMessage(message, reply);
  }
}
