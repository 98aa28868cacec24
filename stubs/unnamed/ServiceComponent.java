// Stand-in for a Firebase component that the components library provides: the code only passes it on.
package unnamed;

public interface ServiceComponent {
}
