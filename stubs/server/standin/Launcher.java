/*
 * Stand-in for the phone's launcher: does the host's part under Robolectric and no more. It starts the
 * stand-in for the router and the cloud, puts the device on Wi-Fi, starts the manifest's MAIN/LAUNCHER
 * activity (StartActivity), runs the main looper, starts each screen the app asks for, and prints each
 * screen it reaches: the activity's class and its visible texts.
 *
 * Run it (README): mvn -q test-compile exec:exec -Dexec.classpathScope=test -Dexec.executable=java
 *   -Dexec.args="-Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/server/standin.jks
 *   -Djavax.net.ssl.trustStorePassword=standin -Drobolectric.usePreinstrumentedJars=false
 *   -cp %classpath standin.Launcher [seconds]"
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvilin.smart.AppDriver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {

    static long seconds = 20;

    public static void main(String[] args) {
        if (args.length > 0) {
            seconds = Long.parseLong(args[0]);
        }
        Result result = new JUnitCore().run(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Run extends AppDriver {

        @Test
        public void run() throws Exception {
            Activity shown = launch();
            print(shown);
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                idle(100);
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    print(start(type, next));
                }
            }
        }

        private static void print(Activity activity) {
            System.out.println("== " + activity.getClass().getName());
            System.out.print(visibleTexts(activity.getWindow().getDecorView()));
        }
    }
}
