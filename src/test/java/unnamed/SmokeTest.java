package unnamed;

import com.taltavik.game.GameHarness;
import org.junit.Test;

public class SmokeTest {
    @Test
    public void bootsToMenu() throws Exception {
        GameHarness.bootToMenu(true);
        GameHarness.check();
    }
}
