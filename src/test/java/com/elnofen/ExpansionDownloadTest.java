package com.elnofen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.elnofen.stubs.ExpansionServer;

import java.io.File;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HTTPRetriever against the expansion and key-code server stand-in: a key code is refused, an
 * expansion zip is fetched and unzips into the world's folder.
 */
public class ExpansionDownloadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HeadlessApplication app;
    private ExpansionServer server;
    private MyGdxGame game;

    @Before
    public void setUp() throws Exception {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        server = new ExpansionServer(new File(System.getProperty("basedir", "."), "stubs/expansion"));
        int port = server.start(0);
        System.setProperty("elnofen.downloads.url", "http://localhost:" + port + "/expansion/");
        game = new MyGdxGame();
        ScreenManager.getInstance().initialize(game);
    }

    @After
    public void tearDown() {
        System.clearProperty("elnofen.downloads.url");
        server.stop();
        app.exit();
    }

    /** HTTPRetriever writes to Gdx.files.local, which is relative to the working directory. */
    private String local(File file) {
        return Paths.get("").toAbsolutePath().relativize(file.toPath().toAbsolutePath()).toString();
    }

    private void waitForTask() throws InterruptedException {
        for (int i = 0; i < 200 && !game.finishedTask; i++) {
            Thread.sleep(50);
        }
        assertTrue("the request did not finish", game.finishedTask);
    }

    @Test
    public void keyCodeIsRefused() throws Exception {
        File keyFile = new File(tmp.getRoot(), "keycode.json");

        assertTrue(new HTTPRetriever().downloadKeyFile("ABCD-1234", local(keyFile)));
        waitForTask();

        assertFalse(game.taskSuccessful);
        assertTrue(game.taskMessage, game.taskMessage.contains("(code 404)"));
        assertFalse(Gdx.files.local(local(keyFile)).exists());
    }

    @Test
    public void expansionIsDownloadedAndUnzipped() throws Exception {
        File worldFolder = tmp.newFolder("expansion_b");
        File zip = new File(worldFolder, "idc_expansion_b.zip");

        assertTrue(new HTTPRetriever().downloadFile("idc_expansion_b.zip", local(zip), 0));
        waitForTask();

        assertTrue(game.taskMessage, game.taskSuccessful);
        assertTrue(zip.length() > 0);

        new UnzipUtility().unzip(zip.getPath(), worldFolder.getPath());
        assertTrue(new File(worldFolder, "worldpic.png").isFile());
    }
}
