/*
 * Runs the dialogs that turn a partial address into a chosen destination. planTrip shows a country
 * menu, obtains a starting point, sends a RouteRequest and lets the user pick one result, copying
 * it into the contact. When nothing is picked it falls back to saveTrip, which asks for a country
 * and city through askDestination and then shows an editable address form. Country and city lists
 * come from the shared CityDatabase, reloaded after two permission tasks succeed when it is empty.
 * A chosen city name is saved to preferences with id -1.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class RouteDialogs {
    private final  AppController ui;

    public RouteDialogs(AppController ui) {
        this.ui = ui;
    }

    /**
     * Builds one label per result, adding a distance in parentheses only when metrics holds one
     * value per result.
     */
    private ContactRecord chooseRoute(Contact[] results, int[] metrics) {
        MenuEntry[] items = new MenuEntry[results.length];

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < results.length; i++) {
            buffer.delete(0, buffer.length());
            buffer.append(NodeFormatter.summarize(results[i]));
            if (metrics.length == results.length) {
                // Each metric is multiplied by 100 before formatting.
                NodeFormatter.appendDistance(buffer.append(" ("), metrics[i] * 100).append(')');
            }
            items[i] = new MenuEntry(buffer.toString());
        }

        // With no results a message is shown and null returned without opening a menu.
        if (items.length == 0) {
            ui.showMessage(718);
            return null;
        }

        Menu menu = ui.showMenu(Resources.getString(709), items);
        Contact match;
        while (true) {
            CommandEntry event = menu.select();
            // Cancelling returns null; a result that matchesFilter rejects leaves the menu open
            // for another choice.
            if (event.item == null) return null;
            match = LocationPicker.matchesFilter(results[event.index], ui);
            if (match != null) break;
        }

        return (ContactRecord) match;
    }

    /**
     * Entry 0 is a fixed label followed by the country names, so the country at position i is at
     * menu index i + 1. Returns null when no countries exist even after the permission tasks.
     */
    private MenuEntry[] listAllNames() {
        CityDatabase mc = App.getInstance()
            .getMainController().getCityDatabase();
        Country[] countries = mc.getCountries();
        if (null == countries || countries.length == 0) {
            // The second task runs only if the first succeeds, and both must succeed before the
            // countries are read again.
            if (ui.runTask(98, new LocationPermission()) && ui.runTask(98, new StoragePermission())) {
                countries = mc.getCountries();
            } else {
                ui.showError(623);
            }
        }
        if (countries == null || countries.length == 0) {
            return null;
        }
        MenuEntry[] items = new MenuEntry[countries.length + 1];
        items[0] = new MenuEntry(Resources.getString(624));
        for (int i = 0; i < countries.length; i++) {
            items[i + 1] = new MenuEntry(countries[i].getName());
        }
        return items;
    }

    /**
     * Unlike listAllNames, the reload result is not checked; cities are read either way.
     */
    private MenuEntry[] listCities(String country) {
        CityDatabase mc = App.getInstance()
            .getMainController().getCityDatabase();
        if (null == mc.getCountries()) {
            if (ui.runTask(98, new LocationPermission()) && ui.runTask(98, new StoragePermission())) {
                mc.getCountries();
            } else {
                ui.showError(623);
            }
        }
        CityEntry[] cities = mc.getCities(country);
        MenuEntry[] items = new MenuEntry[cities.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new MenuEntry(cities[i].getName());
        }
        return items;
    }

    /**
     * Returns true once a route result is copied into contact, false when the user cancels. The
     * loop repeats the request after each accepted address edit or country choice.
     */
    boolean planTrip(String methodName, ContactRecord contact, Contact source) {
        MenuEntry[] items = listAllNames();
        if (items == null) return false;

        Menu menu = ui.showMenu(Resources.getString(367), items);

        Contact oldTarget = null;
        if (null != source) {
            // An unresolved GPS source is resolved before being copied, so every pass uses the
            // same resolved point.
            if (!source.isResolved()
                    && source.getKind() == Contact.KIND_GPS) {
                RouteRecalculator rc = new RouteRecalculator(App.getInstance().getLocationProvider());
                source.setResolved(rc.pick(ui));
            }
            oldTarget = new Contact();
            oldTarget.copyFrom(source);
        }
        LocationPicker chooser = new LocationPicker(ui);

        Contact current = null;

        while (true) {
            if (null == source) {
                current = chooser.pick(Resources.getString(322));
                if (null == current)
                    return false;
            } else {
                current = oldTarget;
            }

            PreferenceRegistry prefs =
                    App.getInstance().getMainController().getConfigStore();

            // A missing country is filled from preferences before each request.
            if (contact.getCountry() == null) {
                contact.setCountry(getDefaultCountryUserFriendlyName(prefs));
            }

            RouteRequest request = new RouteRequest(contact, current);
            if (ui.runTask(726, request)) {
                ContactRecord chosen = chooseRoute(request.getContacts(), request.getDistances());
                if (chosen != null) {
                    // Fields are set one by one and then copyFrom applied; the resulting city is
                    // saved as the user's city.
                    contact.setStreet(chosen.getStreet());
                    contact.setNote(chosen.getNote());
                    contact.setId(chosen.getId());
                    contact.setHouseNumber(chosen.getHouseNumber());
                    contact.setLabel(chosen.getLabel());
                    contact.setCity(chosen.getCity());
                    contact.setPostcode(chosen.getPostcode());
                    contact.setMail(chosen.getMail());
                    contact.setPhone(chosen.getPhone());
                    contact.setFax(chosen.getFax());
                    contact.setProvince(chosen.getProvince());
                    contact.setDistrict(chosen.getDistrict());
                    contact.setCountry(chosen.getCountry());
                    contact.copyFrom(chosen);
                    storeCity(contact.getCity(), prefs);
                    return true;
                }
            }
            // No route chosen: let the user edit the address, otherwise pick another country.
            if (!saveTrip(methodName, contact)) {
                CommandEntry event = menu.select();
                if (null == event.item) {
                    return false;
                }
                // Entry 0 clears the note; a country entry puts its name in the note for the next
                // request.
                contact.setNote(event.item == items[0] ? "" : event.item.getLabel());
            }
        }
    }

    /**
     * Returns false when the destination step or the form is cancelled, true after the form is
     * accepted with edited fields written back.
     */
    boolean saveTrip(String methodName, ContactRecord e) {

        // askDestination may set the note, which decides whether the name field appears.
        if (!askDestination(e)) return false;

        PreferenceRegistry prefs =
                App.getInstance().getMainController().getConfigStore();

        String country;
        if ((country = e.getCountry()) == null || country.length() == 0) {
            country = getDefaultCountryUserFriendlyName(prefs);
        }

        String note = e.getNote();

        TextField2 name = new TextField2(706);
        InputField street = new InputField(720, e.getStreet(), 50);
        InputField countryi = new InputField(66, country, 50);
        InputField cityi = new InputField(51, e.getCity(), 50);
        InputField postcode = new InputField(646, e.getPostcode(), 50);
        InputField phone = new InputField(360, e.getPhone(), 50);
        phone.setConstraints(3);
        if (note != null && note.length() > 0) {
            name.setText(note);
        }

        CheckList list = new CheckList();
        if (note != null && note.length() > 0) {
            list.add(name);
        }
        list.add(street).add(countryi).add(cityi).add(postcode).add(phone);

        if (ui.showForm(methodName, list)) {
            // Each changed field also clears the verified flag. A name change also resets the id to
            // -1.
            if (name.isChanged()) {
                e.setNote(name.getText());
                e.setId(-1);
                e.setVerified(false);
            }
            if (street.isChanged()) {
                e.setStreet(street.getText());
                e.setVerified(false);
            }
            if (countryi.isChanged()) {
                e.setCountry(countryi.getText());
                e.setVerified(false);
            }
            if (cityi.isChanged()) {
                e.setCity(cityi.getText());
                e.setVerified(false);
            }
            if (postcode.isChanged()) {
                e.setPostcode(postcode.getText());
                e.setVerified(false);
            }
            if (phone.isChanged()) {
                e.setPhone(phone.getText());
                e.setVerified(false);
            }

            String myCityName = e.getCity();
            // An empty city name is not stored.
            if (!"".equals(myCityName)) {
                storeCity(myCityName, prefs);
            }

            return true;
        }
        // Cancelling the form resets the city database.
        App.getInstance().getMainController().getCityDatabase().reset();

        return false;
    }

    private void storeCity(String name, PreferenceRegistry prefs) {
        // Name and id -1 are stored together in one putAll call.
        prefs.putAll(new String[]{
            "user.my_city_name", "user.my_city_id"
        }, new Object[] {
            name, new Long(-1)
        });
    }

    private static String getDefaultCountryUserFriendlyName(
        PreferenceRegistry prefs) {
        // Falls back to a trimmed resource string when no country name is stored.
        return prefs.getString(
            "user.my_country_name", Resources.getString(710).trim());
    }

    /**
     * Returns false only when the country menu is cancelled. Entry 0 clears the note; the extra
     * command keeps the whole country; a city stores itself as the last city. Backing out of the
     * city menu shows the country menu again.
     */
    private boolean askDestination(ContactRecord e) {
        MenuEntry[] items = listAllNames();
        if (items == null) return false;
        Menu menu =
            ui.showMenu(Resources.getString(438), items);

        CommandEntry event;
        CommandEntry choice;
        CityDatabase mc;
        while (true) {
            event = menu.select();
            if (null == event.item) {
                return false;
            }

            if (0 == event.index) {
                e.setNote("");
                return true;
            }
            Command nCommand = new Command(Resources.getString(543), Command.ITEM, 100);

            choice = ui.showMenu(event.item.getLabel(), listCities(event.item.getLabel()), new Command[]{nCommand}).select();

            mc = App.getInstance()
                .getMainController().getCityDatabase();
            // The database is reset after every city menu, whatever was chosen.
            mc.reset();

            if (choice.command == nCommand) {
                // The country's cities become the last list and its name becomes the note.
                mc.setLastCities(mc.getCities(event.item.getLabel()));
                e.setNote(event.item.getLabel());
                HistoryList history = App.getInstance().getMainController().getHistory();
                try {
                    App.getInstance().getRouteSettings().save();
                    // Route settings are saved and the top history entry pushed again; a
                    // StorageException skips the rest without notice.
                    history.push(history.top());
                } catch (StorageException ex) {
                }
                return true;
            }
            if (choice.item != null) {
                break;
            }
            mc.reset();
        }
        CityEntry city = mc.getCity(event.item.getLabel(), choice.item.getLabel());
        // If the city is not found the note is left as it was, but true is still returned.
        if (city != null) {
            mc.setLastCity(city.getId());
            e.setNote(choice.item.getLabel());
            HistoryList history = App.getInstance().getMainController().getHistory();
            try {
                App.getInstance().getRouteSettings().save();
                history.push(history.top());
            } catch (StorageException ex) {
            }
        }
        return true;
    }
}
