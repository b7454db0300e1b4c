package app.jallera.international;

/**
 * Holds the custom permission string that the referral SDK uses for this app.
 */
public final class Manifest {
    /**
     * Permission constants.
     */
    public static final class permission {
        /**
         * Custom permission used by ixvora
         */
        public static final String PERMISSION = "com.example.app.ixvora.custom.PERMISSION";
    }
}
