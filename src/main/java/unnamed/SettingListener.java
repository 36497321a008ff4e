/*
 * Callback that receives a property map and a boolean when a setting changes.
 */
package unnamed;

public interface SettingListener {
    void onSettingChanged(PropertyMap map, boolean value);
}
