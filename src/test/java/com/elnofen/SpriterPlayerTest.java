/*
 * Builds a two-key Walk animation as SCML text, reads it with SCMLReader, and checks Player's
 * tweened objects at times 2 and 6 and after an update that wraps past the end. getObjects gives
 * objects in z order, so shadow comes first. The arm's position depends on its parent bone's
 * angle, so the test also covers the carrying of an object by a bone.
 */
package com.elnofen;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

/**
 * Plays an SCML animation through SCMLReader and Player and checks the pose between two keys.
 */
public class SpriterPlayerTest {

    // Walk, length 8, keys at 0 and 4. "arm" hangs 20 along a bone at (10, 0) that turns from 0
    // to 90 degrees and back clockwise; "shadow" has no parent, moves from (0, 0) to (8, -4),
    // fades to half, and turns 350 -> 10 counter-clockwise and back clockwise. shadow has the
    // lower z, so it comes first.
    private static final String SCML =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<spriter_data scml_version=\"1.0\">\n"
            + " <folder id=\"0\">\n"
            + "  <file id=\"0\" name=\"arm.png\" pivot_x=\"0.5\" pivot_y=\"0.5\"/>\n"
            + "  <file id=\"1\" name=\"shadow.png\"/>\n"
            + " </folder>\n"
            + " <entity id=\"0\" name=\"test\">\n"
            + "  <animation id=\"0\" name=\"Walk\" length=\"8\">\n"
            + "   <mainline>\n"
            + "    <key id=\"0\">\n"
            + "     <bone_ref id=\"0\" timeline=\"0\" key=\"0\"/>\n"
            + "     <object_ref id=\"0\" parent=\"0\" timeline=\"1\" key=\"0\" z_index=\"1\"/>\n"
            + "     <object_ref id=\"1\" timeline=\"2\" key=\"0\" z_index=\"0\"/>\n"
            + "    </key>\n"
            + "    <key id=\"1\" time=\"4\">\n"
            + "     <bone_ref id=\"0\" timeline=\"0\" key=\"1\"/>\n"
            + "     <object_ref id=\"0\" parent=\"0\" timeline=\"1\" key=\"1\" z_index=\"1\"/>\n"
            + "     <object_ref id=\"1\" timeline=\"2\" key=\"1\" z_index=\"0\"/>\n"
            + "    </key>\n"
            + "   </mainline>\n"
            + "   <timeline id=\"0\" name=\"bone\" object_type=\"bone\">\n"
            + "    <key id=\"0\"><bone x=\"10\" y=\"0\"/></key>\n"
            + "    <key id=\"1\" time=\"4\" spin=\"-1\"><bone x=\"10\" y=\"0\" angle=\"90\"/></key>\n"
            + "   </timeline>\n"
            + "   <timeline id=\"1\" name=\"arm\">\n"
            + "    <key id=\"0\"><object folder=\"0\" file=\"0\" x=\"20\" y=\"0\"/></key>\n"
            + "    <key id=\"1\" time=\"4\"><object folder=\"0\" file=\"0\" x=\"20\" y=\"0\"/></key>\n"
            + "   </timeline>\n"
            + "   <timeline id=\"2\" name=\"shadow\">\n"
            + "    <key id=\"0\"><object folder=\"0\" file=\"1\" angle=\"350\"/></key>\n"
            + "    <key id=\"1\" time=\"4\" spin=\"-1\"><object folder=\"0\" file=\"1\" x=\"8\" y=\"-4\" angle=\"10\" a=\"0.5\"/></key>\n"
            + "   </timeline>\n"
            + "  </animation>\n"
            + " </entity>\n"
            + "</spriter_data>\n";

    /**
     * The tolerance covers float error in values such as 20·√0.5, which are not exact.
     */
    private static final float EPS = 0.001f;

    @Test
    public void tweensObjectsBetweenKeys() {
        // Read from an in-memory stream, so no file is needed.
        Data data = new SCMLReader(new ByteArrayInputStream(SCML.getBytes(StandardCharsets.UTF_8))).getData();
        Player player = new Player(data.getEntity(0));
        player.setAnimation("Walk");
        assertEquals(8, player.getAnimation().length);

        // Halfway from key 0 to key 1.
        player.setTime(2);
        ArrayList<Timeline.Key.Object> objects = player.getObjects();
        assertEquals(2, objects.size());

        Timeline.Key.Object shadow = objects.get(0);
        assertEquals("[folder: 0, file: 1]", shadow.ref.toString());
        // Halfway from (0, 0) to (8, -4) gives (4, -2).
        assertEquals(4f, shadow.position.x, EPS);
        assertEquals(-2f, shadow.position.y, EPS);
        // Key 0 gives no a, and the test expects 1 there; halfway to 0.5 is 1 + (0.5 − 1) · 0.5 =
        // 0.75.
        assertEquals(0.75f, shadow.alpha, EPS);
        // 350 rises 20 degrees to 10 (taken as 370), so halfway is 360, kept as 360 and not
        // wrapped to 0.
        assertEquals(360f, shadow.angle, EPS);
        // The file's default pivot.
        assertEquals(0f, shadow.pivot.x, EPS);
        // Key 0's file has no pivot attributes, and this default is (0, 1).
        assertEquals(1f, shadow.pivot.y, EPS);

        // The bone has turned 45 degrees, carrying the arm with it.
        Timeline.Key.Object arm = objects.get(1);
        assertEquals("[folder: 0, file: 0]", arm.ref.toString());
        // 20·√0.5 ≈ 14.142 is the arm's offset along each axis at 45 degrees, since cos 45° = sin
        // 45°.
        float half = 20f * (float) Math.sqrt(0.5);
        // The bone sits at (10, 0), so x is 10 + 14.142 ≈ 24.142.
        assertEquals(10f + half, arm.position.x, EPS);
        assertEquals(half, arm.position.y, EPS);
        assertEquals(45f, arm.angle, EPS);
        // Taken from arm.png's pivot_x of 0.5.
        assertEquals(0.5f, arm.pivot.x, EPS);

        // Halfway from key 1 back to key 0 of the next loop, both turning clockwise.
        player.setTime(6);
        shadow = player.getObjects().get(0);
        assertEquals(4f, shadow.position.x, EPS);
        assertEquals(-2f, shadow.position.y, EPS);
        // Going clockwise, 10 falls 20 degrees to −10, so halfway is 0.
        assertEquals(0f, shadow.angle, EPS);
        arm = player.getObjects().get(1);
        // The bone is halfway from 90 back to 0, so it is at 45 again and the arm is where it was
        // at time 2.
        assertEquals(10f + half, arm.position.x, EPS);
        assertEquals(45f, arm.angle, EPS);

        // update() advances one unit and wraps at the length, back to key 0.
        player.setTime(7);
        // 7 + 1 reaches the length 8 and wraps to 0, which is exactly key 0.
        player.update();
        shadow = player.getObjects().get(0);
        assertEquals(0f, shadow.position.x, EPS);
        // Key 0's values as written: x 0 and angle 350.
        assertEquals(350f, shadow.angle, EPS);
    }
}
