package beldetia.license;

/**
 * The thread that background work of licensed components runs on.
 */
public class LicenseThread extends Thread {

    /**
     * Creates a thread that runs the given task.
     *
     * @param target the task
     */
    public LicenseThread(Runnable target) {
        super(target);
    }
}
