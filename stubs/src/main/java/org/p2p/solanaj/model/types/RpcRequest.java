// Stand-in for solanaj's JSON-RPC 2.0 request body.
package org.p2p.solanaj.model.types;

import java.util.List;
import java.util.UUID;

public class RpcRequest {
    public final String jsonrpc = "2.0";
    public final String id = UUID.randomUUID().toString();
    public final String method;
    public final List<Object> params;

    public RpcRequest(String method, List<Object> params) {
        this.method = method;
        this.params = params;
    }
}
