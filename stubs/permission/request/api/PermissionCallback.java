// Stand-in for XXPermissions' callback (not served), under the name the app uses.
package permission.request.api;

import java.util.List;

public interface PermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
