/*
 * Task that uploads one payload string to a target through the platform uploader. While not
 * cancelled, an I/O failure becomes a ServerException with message 358 and a security refusal one
 * with message 359. Once cancelled, it returns false instead. cancel also aborts the upload in
 * progress.
 */
package unnamed;

import java.io.IOException;

public class PayloadSender extends Navigator {
    private final Uploader writer;
    private final String payload;
    private final String target;

    public PayloadSender(String payload, String target) {
        this.payload = payload;
        this.target = target;
        writer = App.getInstance().getPlatform().createUploader();
    }

    public boolean perform() throws ServerException {
        try {
            writer.send(target, payload);
            return true;
        } catch (IOException e) {
            if (!cancelled) {
                throw new ServerException(Resources.getString(358));
            }
        } catch (SecurityException e) {
            if (!cancelled) {
                throw new ServerException(Resources.getString(359));
            }
        }
        return false;
    }

    public void cancel() {
        super.cancel();
        writer.abort();
    }
}
