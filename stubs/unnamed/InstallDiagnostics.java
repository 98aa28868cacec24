// Stand-in for the profile installer's diagnostics callback: told each install result and diagnostic.
package unnamed;

public interface InstallDiagnostics {
    void onResultReceived(int code, Object data);

    void onDiagnosticReceived();
}
