/*
 * Entry MIDlet: hands the base class a new splash screen and three fixed numbers.
 */
import app.AppMIDlet;

public class FM extends AppMIDlet {

	public FM() {
		super(new SplashScreen(), 128, 128, 5);
	}

}
