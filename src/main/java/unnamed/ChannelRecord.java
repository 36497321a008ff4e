package unnamed;

/**
 * A record of a {@link ChannelTable}: the key of one channel.
 */
public class ChannelRecord extends RecordSlot {
    String key;

    public String getKey() {
        return key;
    }
}
