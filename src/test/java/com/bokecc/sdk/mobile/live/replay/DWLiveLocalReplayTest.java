/*
 * Plays a replay from a local folder through the DWLiveLocalReplay singleton and checks what its
 * listener reports. Each test writes JSON files, and where needed media and page images, into a
 * temporary folder. start then gives the singleton a fresh activity, DocView and DWReplayPlayer
 * and starts it. The listener turns each callback into one string in told, and because the data
 * arrives asynchronously, assertions poll told with StandInClient.await. The tests cover the full
 * layout with page turns and images, a folder that lacks room.json, and time-sorting of many pages
 * in both the separate-file layout and a single meta.json.
 */
package com.bokecc.sdk.mobile.live.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.view.Surface;

import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInClient;

/** Job 28: a replay played from a downloaded folder (the layout of separate JSON files). */
@RunWith(RobolectricTestRunner.class)
public class DWLiveLocalReplayTest {

    /**
     * Static so that DWLiveEngine.init runs only on the first start in this class, not on every
     * test.
     */
    private static boolean engineStarted;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What the app is told, one line per callback. */
    private final List<String> told = new ArrayList<>();
    /**
     * Set by onException. A successful run asserts it stays null, and the failure test reads its
     * error code.
     */
    private DWLiveException error;

    @After
    public void tearDown() {
        // The singleton outlives each test, so it is destroyed here before the next test gives it
        // new parameters.
        DWLiveLocalReplay.getInstance().onDestroy();
        // a doc timer tick posted since the last idle, or while being cancelled, reaches the main thread
        // in the bus's one message: left queued, it would hold up the next test
        StandInClient.await(() -> false, 300);
    }

    @Test
    public void playsTheFolderAndTurnsItsPagesWithThePlayPosition() throws Exception {
        File dir = tmp.getRoot();
        // Single quotes are written as double quotes by write, so these strings become valid JSON.
        write(dir, "template.json", "{'name':'Local lesson','pdfView':'1','chatView':'1','qaView':'1'}");
        write(dir, "room.json", "{'id':'room-1','name':'Room one','dvr':0,'documentDisplayMode':'1'}");
        write(dir, "liveinfo.json", "{'startTime':'2024-01-01 10:00:00','endTime':'2024-01-01 11:00:00'}");
        write(dir, "pageChange.json", "[" + page(0, 1) + "," + page(1, 2) + "]");
        // The drawing's data is itself a JSON string, so its inner quotes are escaped. Its docid
        // doc-1 and page 1 match the page entries and the image folder below.
        write(dir, "draw.json", "[{'time':0,'pageNum':1,'data':'{\\\"type\\\":0,\\\"docid\\\":\\\"doc-1\\\",\\\"page\\\":1}'}]");
        write(dir, "broadcast.json", "[{'content':'Starts','time':0,'publisherId':'t','publisherName':'T'},"
                + "{'content':'Page two','time':1,'publisherId':'t','publisherName':'T'}]");
        // out of time order, some at the same second: sorted by time, those kept in file order
        write(dir, "chatLog.json", "[" + chat("late", 2) + "," + chat("first", 0) + "," + chat("second", 0) + "]");
        // Questions are listed out of time order. Answer Secret is marked private, and the
        // expected qa line leaves it out while keeping Because before Also.
        write(dir, "question.json", "[" + question("q-b", "Why?", 1) + "," + question("q-a", "What?", 0) + "]");
        write(dir, "answer.json", "[" + answer("q-b", "Because", 0) + "," + answer("q-b", "Secret", 1) + ","
                + answer("q-b", "Also", 0) + "," + answer("q-a", "This", 0) + "]");
        // The media is copied into the folder under the name c. Page images go under image/doc-1
        // as 1.jpg and 2.jpg, and the final assertion checks that the view shows the second one.
        Files.copy(Paths.get("stubs/server/data/media/replay.wav"), new File(dir, "c").toPath());
        new File(dir, "image/doc-1").mkdirs();
        Files.copy(Paths.get("stubs/server/data/pages/doc1-1.png"), new File(dir, "image/doc-1/1.jpg").toPath());
        Files.copy(Paths.get("stubs/server/data/pages/doc1-2.png"), new File(dir, "image/doc-1/2.jpg").toPath());

        DocView docView = start(dir);
        // Page 2 belongs to the entry at second 1. Waiting for it means the position has passed
        // that time, helped by the short doc timer interval that start sets.
        assertTrue(told.toString(), StandInClient.await(() -> told.contains("page doc-1 2/2"), 10_000));
        assertNull(error);
        // The template and room info is reported before anything else.
        assertEquals("info Local lesson Room one", told.get(0));
        List<String> data = List.of("broadcast [Starts, Page two]", "chat [first, second, late]",
                "qa What?[This] Why?[Because, Also]", "pages [Cover 1, Cover 2]");
        assertTrue(told.toString(), told.containsAll(data));
        // once, after all the data
        assertEquals(told.indexOf("init finished"), told.lastIndexOf("init finished"));
        // Every data callback must come before the single init finished, so an app may treat init
        // finished as the end of loading.
        assertTrue(data.stream().allMatch(d -> told.indexOf(d) < told.indexOf("init finished")));
        // Each page is reported once, in order, even though the doc timer keeps ticking on the
        // same page.
        assertEquals(List.of("page doc-1 1/2", "page doc-1 2/2"),
                told.stream().filter(t -> t.startsWith("page ")).collect(Collectors.toList()));
        assertEquals("2024-01-01 11:00:00", DWLiveLocalReplay.getInstance().getReplayLiveInfo().getEndTime());
        // the view shows page two's own image (its colour) once it has loaded
        assertTrue(StandInClient.await(() -> {
            BitmapDrawable d = (BitmapDrawable) docView.getImageView().getDrawable();
            return d != null && d.getBitmap().getPixel(1, 1) == 0xfff0c850;
        }, 5_000));
    }

    @Test
    public void aFolderWithoutRoomJsonGivesAnException() throws Exception {
        write(tmp.getRoot(), "template.json", "{'name':'n','pdfView':'0','chatView':'0','qaView':'0'}");
        start(tmp.getRoot());
        assertTrue(StandInClient.await(() -> error != null, 5_000));
        assertEquals(ErrorCode.PROCESS_FAIL, error.getErrorCode());
        // The pause gives any late callback time to arrive before the test asserts that told is
        // empty.
        StandInClient.await(() -> false, 300);
        assertTrue(told.toString(), told.isEmpty());
    }

    @Test
    public void manyPagesAtTheSameSecondsAreListedInTimeOrder() throws Exception {
        // 60 pages at seconds 0, 1, 2, 0, 1, 2...: the sort merges runs and meets equal times
        StringBuilder pages = new StringBuilder();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // Entry i has time i % 3 and page number i % 3 + 1. After sorting, the 20 entries at
            // second 0 come first (all Cover 1), then 20 at second 1 and 20 at second 2. That is
            // why title i is Cover (i / 20 + 1): for example, i = 25 falls in the second block and
            // gives Cover 2.
            pages.append(i == 0 ? "[" : ",").append(page(i % 3, i % 3 + 1));
            titles.add("Cover " + (i / 20 + 1));
        }
        pages.append("]");
        // the file layout, then meta.json
        for (boolean meta : new boolean[] {false, true}) {
            // A new folder for each layout, so that files written for the first layout are not
            // seen by the second.
            File dir = tmp.newFolder();
            if (meta) {
                // meta.json holds template, room and the pageChange and draw arrays in one object
                // under datas, in place of the separate files.
                write(dir, "meta.json", "{'success':true,'datas':{'template':{'type':'1','name':'n','desc':'','pdfView':'1',"
                        + "'chatView':'0','qaView':'0','status':'1'},'room':{'id':'room-1','name':'Room one','desc':'',"
                        + "'playPass':''},'meta':{'pageChange':" + pages + ",'draw':[]}}}");
            } else {
                write(dir, "template.json", "{'name':'n','pdfView':'1','chatView':'0','qaView':'0'}");
                write(dir, "room.json", "{'id':'room-1','name':'Room one'}");
                write(dir, "pageChange.json", pages.toString());
                write(dir, "draw.json", "[]");
            }
            // The singleton is started again without onDestroy, so told is cleared to let the
            // second layout's assertions see only its own callbacks.
            told.clear();
            start(dir);
            assertTrue(told.toString(), StandInClient.await(() -> told.contains("init finished"), 10_000));
            assertTrue(told.toString(), told.contains("pages " + titles));
        }
    }

    /**
     * Builds a real activity with a DocView as its content, hands the singleton the listener, a
     * new player, that view and the folder, and starts it. It returns the view so that a test can
     * inspect the image shown.
     */
    private DocView start(File dir) {
        if (!engineStarted) {
            DWLiveEngine.init(RuntimeEnvironment.getApplication());
            engineStarted = true;
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocView docView = new DocView(activity);
        activity.setContentView(docView);
        DWLiveLocalReplay replay = DWLiveLocalReplay.getInstance();
        // A short doc timer interval, set before start, makes page turns follow the play position
        // quickly enough for the waits below.
        replay.setDocTimerInterval(100);
        replay.setReplayParams(listener, new DWReplayPlayer(activity), docView, dir.getPath());
        // The surface comes from a SurfaceTexture so the player has somewhere to render without a
        // window surface.
        replay.start(new Surface(new SurfaceTexture(0)));
        return docView;
    }

    /**
     * Each callback adds one string in the exact formats that the assertions compare against.
     * onException only stores the error.
     */
    private final DWLiveLocalReplayListener listener = new DWLiveLocalReplayListener() {
        @Override public void onQuestionAnswer(TreeSet<ReplayQAMsg> qa) {
            told.add("qa " + qa.stream().map(m -> m.getReplayQuestionMsg().getContent() + m.getReplayAnswerMsgs().stream()
                    .map(a -> a.getContent()).collect(Collectors.toList())).collect(Collectors.joining(" ")));
        }
        @Override public void onChatMessage(TreeSet<ReplayChatMsg> chat) {
            told.add("chat " + chat.stream().map(ReplayChatMsg::getContent).collect(Collectors.toList()));
        }
        @Override public void onBroadCastMessage(ArrayList<ReplayBroadCastMsg> list) {
            told.add("broadcast " + list.stream().map(ReplayBroadCastMsg::getContent).collect(Collectors.toList()));
        }
        @Override public void onPageInfoList(ArrayList<ReplayPageInfo> pages) {
            told.add("pages " + pages.stream().map(ReplayPageInfo::getPageTitle).collect(Collectors.toList()));
        }
        @Override public void onPageChange(String docId, String docName, int page, int total) {
            told.add("page " + docId + " " + page + "/" + total);
        }
        @Override public void onException(DWLiveException e) { error = e; }
        @Override public void onInfo(TemplateInfo template, RoomInfo room) {
            told.add("info " + template.getName() + " " + room.getName());
        }
        @Override public void onInitFinished() { told.add("init finished"); }
    };

    private static void write(File dir, String name, String json) throws Exception {
        // Replacing every single quote means the test JSON needs no escaping, but no content in it
        // can hold an apostrophe.
        Files.writeString(new File(dir, name).toPath(), json.replace('\'', '"'));
    }

    private static String page(int time, int num) {
        // Every page belongs to doc-1, named Lesson, with two pages in total, so page changes are
        // reported as 1/2 and 2/2 and the title is Cover followed by the page number.
        return "{'time':" + time + ",'docName':'Lesson','encryptDocId':'doc-1','url':'https://127.0.0.1/p" + num
                + ".jpg','pageNum':" + num + ",'pageTitle':'Cover " + num + "','useSDK':false,'docTotalPage':2}";
    }

    private static String chat(String content, int time) {
        return "{'userId':'u','userName':'U','content':'" + content + "','userAvatar':'','time':" + time + ",'userRole':'s'}";
    }

    private static String question(String id, String content, int time) {
        return "{'encryptId':'" + id + "','content':'" + content + "','questionUserName':'U','questionUserId':'u','time':" + time + "}";
    }

    /** All at the same second. */
    private static String answer(String id, String content, int isPrivate) {
        // An isPrivate of 1 marks an answer as private. The time 2 is shared by all answers, so
        // their relative order rests on the file order.
        return "{'isPrivate':" + isPrivate + ",'encryptId':'" + id + "','time':2,'content':'" + content
                + "','answerUserId':'t','answerUserName':'T','answerUserAvatar':'','answerUserRole':'p'}";
    }
}
