// Stand-in for the Flutter embedding's MethodChannel: method calls over a BinaryMessenger, encoded with the
// StandardMethodCodec. Host handlers answer through Result (success/error envelope, or no reply = not implemented).
package io.flutter.plugin.common;

public class MethodChannel {
  private final BinaryMessenger messenger;
  private final String name;
  /**
   * The codec is fixed in this stub, while Flutter's MethodChannel also takes a MethodCodec
   * argument.
   */
  private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void invokeMethod(String method, Object arguments) {
    messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)), null);
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      try {
        handler.onMethodCall(codec.decodeMethodCall(message), new Result() {
          @Override public void success(Object result) { reply.reply(codec.encodeSuccessEnvelope(result)); }
          @Override public void error(String code, String msg, Object details) { reply.reply(codec.encodeErrorEnvelope(code, msg, details)); }
          @Override public void notImplemented() { reply.reply(null); }
        });
      } catch (RuntimeException e) {
        // Nothing is logged and no stack trace is sent here, unlike Flutter, which logs the
        // exception and adds its stack trace to the envelope.
        reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
      }
    });
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }
}
