package unnamed;

/**
 * The answer that ResponseTask fetched: one chunk of data.
 */
public class ServerResponse {
    private final ResponseChunk chunk;

    public ServerResponse(ResponseChunk chunk) {
        this.chunk = chunk;
    }
}
