// Stand-in for the Firebase encoders FieldDescriptor: names one field of an encoded value.
package unnamed;

public final class FieldSpec {
    public final String name;

    private FieldSpec(String name) {
        this.name = name;
    }

    public static FieldSpec of(String name) {
        return new FieldSpec(name);
    }
}
