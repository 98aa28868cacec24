// Stand-in for the Firebase components qualified type: a component type tagged with a qualifier annotation.
package unnamed;

import java.util.Objects;

public final class QualifiedKey {
    private final Class qualifier;
    private final Class type;

    public QualifiedKey(Class qualifier, Class type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof QualifiedKey)) {
            return false;
        }
        QualifiedKey key = (QualifiedKey) other;
        return qualifier.equals(key.qualifier) && type.equals(key.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(qualifier, type);
    }
}
