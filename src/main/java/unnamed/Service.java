package unnamed;

/**
 * The platform services: the device identity and the uploader for outgoing messages.
 * ServiceFactory creates it by name.
 */
public class Service {
    public Service() {
    }

    /**
     * The device IMEI as the phone reports it, or null.
     */
    public String getImei() {
        String imei = System.getProperty("com.nokia.mid.imei");
        return imei != null ? imei : System.getProperty("phone.imei");
    }

    public Uploader createUploader() {
        return new Uploader();
    }
}
