/*
 * Tests a Processing sketch of eleven nodes joined by lines. Most tests start it in a real window
 * and send it synthetic AWT key and mouse events. They then wait on frameCount so that draw runs,
 * and read node coordinates, radii and flags. The last test skips the window, builds a two-node
 * chain, and calls UpdateCoords once to check the arithmetic of a single step. start() must run
 * before frames, key, mouse or middleY, since they all read the shared sketch field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import processing.core.PApplet;

/** Runs the sketch as main does, under a display (xvfb-run), and drives it with AWT events. */
public class HangingChainTest {
    /**
     * Bounds each test, including any frame wait that stops advancing because the sketch stalled.
     */
    @Rule
    public Timeout stalled = Timeout.seconds(60);
    HangingChain sketch;

    void start() throws Exception {
        // The real pointer waits outside the window, so that no real mouse event resets mouseButton.
        new Robot().mouseMove(0, 0);
        sketch = new HangingChain();
        // runSketch opens the window and starts the animation thread, so frameCount begins
        // advancing on its own.
        PApplet.runSketch(new String[] { "HangingChain" }, sketch);
        frames(5);
    }

    @After
    public void stop() {
        // Only tests that called start() have a sketch and window to release; the one-line test
        // leaves sketch null.
        if (sketch != null && sketch.frame != null) {
            sketch.dispose();
            sketch.frame.dispose();
        }
    }

    void frames(int n) throws InterruptedException {
        // Polls every 5 ms until n more frames have been drawn; only the Timeout rule ends it if
        // frames stop.
        int end = sketch.frameCount + n;
        while (sketch.frameCount < end) Thread.sleep(5);
    }

    void key(int code, char ch) throws InterruptedException {
        // Modifiers are 0, so the sketch sees a bare key press; the two frames let it react before
        // fields are read.
        sketch.dispatchEvent(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch));
        frames(2);
    }

    void mouse(int id, int button, int x, int y) throws InterruptedException {
        // The modifier mask is derived from the button itself, so the press reads as that button
        // held, with a click count of 1.
        sketch.dispatchEvent(new MouseEvent(sketch, id, System.currentTimeMillis(),
                InputEvent.getMaskForButton(button), x, y, 1, false, button));
        frames(2);
    }

    float middleY() {
        // Index 5 is the middle of nodes 0 to 10.
        return sketch.arrayNodes[5].YCoord;
    }

    @Test
    public void startsStraightBetweenPinnedEnds() throws Exception {
        start();
        frames(30);
        for (int i = 0; i < 11; i++) {
            // The ends sit at x 100 and 700 with ten gaps of 60 between them, e.g. node 3 at x
            // 280, all at y 200.
            assertEquals(100 + 60 * i, sketch.arrayNodes[i].XCoord, 0.01f);
            assertEquals(200, sketch.arrayNodes[i].YCoord, 0.01f);
        }
        assertTrue(sketch.arrayNodes[0].XFixed && sketch.arrayNodes[0].YFixed);
        assertTrue(sketch.arrayNodes[10].XFixed && sketch.arrayNodes[10].YFixed);
    }

    @Test
    public void spaceAndPageDownToggleGravity() throws Exception {
        // Gravity accelerates every node alike; the taut lines then hold the middle 4.4 px lower.
        start();
        key(KeyEvent.VK_SPACE, ' ');
        frames(300);
        assertEquals(204.4f, middleY(), 0.1f);
        assertEquals(200, sketch.arrayNodes[0].YCoord, 0);
        assertEquals(200, sketch.arrayNodes[10].YCoord, 0);
        key(KeyEvent.VK_SPACE, ' ');
        frames(300);
        assertEquals(200, middleY(), 0.1f);
        key(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
        frames(300);
        assertEquals(204.4f, middleY(), 0.1f);
    }

    @Test
    public void enterAndPageUpToggleParabolaMode() throws Exception {
        // With the right end at (400,700) each line is 58.3 px long and spans 30 px; a middle
        // node's mass is the length or the span, and its radius half of that.
        start();
        // From the left end at (100,200) to (400,700), each of the ten lines covers 30 across and
        // 50 down, so its length is sqrt(3400), about 58.3.
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 400, 700);
        mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 400, 700);
        frames(300);
        assertEquals(29.15f, sketch.arrayNodes[5].Radius, 0.1f);
        key(KeyEvent.VK_ENTER, '\n');
        frames(100);
        assertEquals(15, sketch.arrayNodes[5].Radius, 0.1f);
        key(KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED);
        frames(100);
        assertEquals(29.15f, sketch.arrayNodes[5].Radius, 0.1f);
    }

    @Test
    public void mouseButtonsDragTheEnds() throws Exception {
        start();
        // The left button places node 0 and the right button places node 10, exactly and with no
        // lag.
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 150, 300);
        mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 150, 300);
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 650, 400);
        mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 650, 400);
        frames(5);
        assertEquals(150, sketch.arrayNodes[0].XCoord, 0);
        assertEquals(300, sketch.arrayNodes[0].YCoord, 0);
        assertEquals(650, sketch.arrayNodes[10].XCoord, 0);
        assertEquals(400, sketch.arrayNodes[10].YCoord, 0);
    }

    @Test
    public void unusedKeyTogglesNothing() throws Exception {
        start();
        key(KeyEvent.VK_A, 'a');
        // Both flags must still be false after the unused key.
        assertFalse(sketch.GravityOn);
        assertFalse(sketch.ParabolaInstead);
    }

    /** One step of a free line from (0,0) to (30,40): length 50, slack 25, so tension 200. */
    HangingChain.Node[] stepOneLine(boolean parabola) {
        HangingChain chain = new HangingChain();
        HangingChain.Node a = chain.new Node(0, 0, false, false);
        HangingChain.Node b = chain.new Node(30, 40, false, false);
        // NUM_NODES and both arrays are replaced, so the step sees only this one line and its two
        // free nodes.
        chain.NUM_NODES = 2;
        chain.arrayNodes = new HangingChain.Node[] { a, b };
        chain.arrayLines = new HangingChain.Line[] { chain.new Line(a, b) };
        chain.ParabolaInstead = parabola;
        chain.UpdateCoords(1);
        return chain.arrayNodes;
    }

    @Test
    public void tensionSplitsEvenlyAndMassFollowsLengthOrSpan() {
        // Each end gets half the tension, (60,80), over mass 25 (half the length) or 15 (half the span).
        HangingChain.Node[] byLength = stepOneLine(false);
        // The direction is (30,40)/50 = (0.6,0.8), and 100 along it is (60,80); over mass 25, node
        // a moves by (2.4,3.2) and node b by (-2.4,-3.2).
        assertEquals(2.4f, byLength[0].XCoord, 1e-4f);
        assertEquals(3.2f, byLength[0].YCoord, 1e-4f);
        assertEquals(27.6f, byLength[1].XCoord, 1e-4f);
        assertEquals(36.8f, byLength[1].YCoord, 1e-4f);
        assertEquals(12.5f, byLength[1].Radius, 1e-4f);
        HangingChain.Node[] bySpan = stepOneLine(true);
        // 60 over mass 15 gives 4, while y moves by 80/15, about 5.33.
        assertEquals(4f, bySpan[0].XCoord, 1e-4f);
        assertEquals(7.5f, bySpan[1].Radius, 1e-4f);
    }
}
