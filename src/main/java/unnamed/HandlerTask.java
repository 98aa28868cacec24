/*
 * Stops a controller's audio switcher, if one exists, and clears it along with the started flag,
 * so TaskRunnable's kind 7 builds and starts a new one next time. Kind 0 also quits the
 * controller's handler thread, while every other kind leaves that thread running.
 */
package unnamed;

public final class HandlerTask implements Runnable {
    public final int kind;

    public final AudioRoutingController owner;

    public HandlerTask(AudioRoutingController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AudioRoutingController controller = this.owner;
                AudioDeviceSwitcher switcher = controller.switcher;
                if (switcher != null) {
                    switcher.stop();
                }
                controller.switcher = null;
                controller.started = false;
                // quitSafely lets messages that are already due finish before the looper stops.
                controller.handlerThread.quitSafely();
                return;
            default:
                AudioRoutingController controller2 = this.owner;
                AudioDeviceSwitcher switcher2 = controller2.switcher;
                if (switcher2 != null) {
                    switcher2.stop();
                }
                controller2.switcher = null;
                controller2.started = false;
                return;
        }
    }
}
