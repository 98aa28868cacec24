// Stand-in for the Play services Feature: a named feature at a version.
package unnamed;

public final class ServiceFeature {
    public final String name;
    public final long version;

    public ServiceFeature(String name, long version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ServiceFeature)) {
            return false;
        }
        ServiceFeature feature = (ServiceFeature) other;
        return this.name.equals(feature.name) && this.version == feature.version;
    }

    @Override
    public int hashCode() {
        return 31 * this.name.hashCode() + Long.hashCode(this.version);
    }

    @Override
    public String toString() {
        return this.name + "@" + this.version;
    }
}
