package unnamed;

/**
 * What a CredentialsDialog returned: {names, values}, or null credentials when the form was
 * accepted empty.
 */
public class CredentialsResult {
    public final String[][] credentials;

    public CredentialsResult(String[][] credentials) {
        this.credentials = credentials;
    }
}
