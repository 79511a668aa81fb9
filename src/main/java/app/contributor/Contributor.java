/*
 * Holds one credits entry built through the nested Builder, which takes the name up front and the
 * contribution and website optionally; build copies the three values into final fields, so a built
 * Contributor never changes.
 */
package app.contributor;

// Someone the app credits: a name, what they did and, where given, their website.
public class Contributor {
    public final String name;
    public final String contribution;
    public final String website;

    private Contributor(Builder builder) {
        this.name = builder.name;
        this.contribution = builder.contribution;
        this.website = builder.website;
    }

    public static class Builder {
        private final String name;
        /**
         * Empty rather than null, so a dialog line built from it reads as blank; website stays
         * null when unset.
         */
        private String contribution = "";
        private String website;

        public Builder(String name) {
            this.name = name;
        }

        public Builder setContribution(String contribution) {
            this.contribution = contribution;
            return this;
        }

        public Builder setWebsite(String website) {
            this.website = website;
            return this;
        }

        public Contributor build() {
            return new Contributor(this);
        }
    }
}
