// Stand-in for solanaj's JSON-RPC response: a result, or an error with code and message.
package org.p2p.solanaj.model.types;

public class RpcResponse<T> {
    public final T result;
    public final Error error;

    public RpcResponse(T result, Error error) {
        this.result = result;
        this.error = error;
    }

    public static class Error {
        public final int code;
        public final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
