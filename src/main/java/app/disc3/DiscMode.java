/*
 * Names the states a disc screen can be in, each labelled with its own name; next() steps to the
 * following state and wraps from UNSUPPORTED to NODISC.
 */
package app.disc3;

public enum DiscMode {

    NODISC("NODISC"),
    AUDIO_PLAY("AUDIO_PLAY"),
    EXPLORER("EXPLORER"),
    BURNER("BURNER"),
    UNSUPPORTED("UNSUPPORTED");

    private String label = "";
    DiscMode(String label){ this.label = label; }
    public String getLabel(){ return this.label;}

    private static DiscMode[] allValues = values();

    public DiscMode next() {
        return allValues[(ordinal() + 1) % allValues.length];
    }
}
