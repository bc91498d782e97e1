/*
 * Loads an offline replay directory on a background thread and turns it into typed acks on the
 * default EventBus, each stamped with this task's ID. run posts the play file path first. It then
 * reads either the per-file layout, several parts of which are parsed on ThreadPoolManager jobs,
 * or the single meta.json layout, parsed section by section on this thread. A shared count of live
 * workers decides who posts INIT_FINISHED, and a cancel flag is polled at fixed points. Parse
 * failures become ON_PARSER_REPLAY_ERROR acks with a message, while exceptions that escape run
 * become ERROR acks.
 */
package com.bokecc.sdk.mobile.live.replay.local;

import org.greenrobot.eventbus.EventBus;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLiveInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.util.JsonStream;
import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;
import com.alibaba.fastjson.JSONReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one offline replay directory on its own thread and reports each section as a LocalTaskAck
 * on the EventBus. If template.json exists, each section is read from its own json file; otherwise
 * everything is read from meta.json.
 */
public class LocalTask extends Thread {

    /**
     * Creation time in milliseconds, copied into every ack by postAck so receivers can tell which
     * load an ack belongs to.
     */
    private long taskId;
    private String dirPath;
    /**
     * Set by cancel from another thread and read in run and between sections of parseReplayInfo.
     * Pool jobs never read it, so jobs already scheduled still post their acks after a cancel.
     */
    private AtomicBoolean cancelled;
    /**
     * This thread and its pool jobs still running. The last one to finish posts INIT_FINISHED, so
     * it follows every data ack.
     */
    private final AtomicInteger running = new AtomicInteger(1);

    /**
     * Only records the path and stamps the ID; nothing is read until start runs run on the new
     * thread.
     */
    public LocalTask(String dirPath) {
        this.dirPath = dirPath;
        this.taskId = System.currentTimeMillis();
        cancelled = new AtomicBoolean(false);
    }

    /**
     * Prefers c.mp4, then c; if neither exists the ack carries an empty string, so GET_PLAY_URL is
     * posted on every run, even with no media file present.
     */
    private void postPlayUrl() {
        String localPlayUrl = "";
        File mp4Path = new File(dirPath + "/c.mp4");
        if (mp4Path.exists()) {
            localPlayUrl = mp4Path.getAbsolutePath();
        } else {
            File cPath = new File(dirPath + "/c");
            if (cPath.exists()) {
                localPlayUrl = cPath.getAbsolutePath();
            }
        }

        LocalTaskAck ack = new LocalTaskAck();
        ack.setType(LocalTaskAck.GET_PLAY_URL);
        ack.setData(localPlayUrl);
        postAck(ack);
    }

    /**
     * 解析离线回放目录中的各个json文件
     */
    private void parseLocalData() throws FileNotFoundException, JSONException {
        // 获取模板页信息和房间信息，并将解析结束的信息保存在template实例中
        JSONReader templateInfoReader = new JSONReader(JsonStream.getFileReader(dirPath + "/template.json"));

        // Streams template.json as a flat object of key/value pairs; every value is turned into a
        // string before TemplateInfo.parse, whereas room.json values below are passed as read.
        templateInfoReader.startObject();
        TemplateInfo template = new TemplateInfo();
        while (templateInfoReader.hasNext()) {
            String key = String.valueOf(templateInfoReader.readObject());
            Object value = templateInfoReader.readObject();
            template.parse(key, String.valueOf(value));

        }
        templateInfoReader.endObject();
        templateInfoReader.close();

        // room.json is opened without an exists check; if it is missing, the FileNotFoundException
        // leaves parseLocalData before any job is scheduled, and run posts ERROR instead of
        // INIT_FINISHED.
        JSONReader roomReader = new JSONReader(JsonStream.getFileReader(dirPath + "/room.json"));
        roomReader.startObject();
        RoomInfo room = new RoomInfo();
        while (roomReader.hasNext()) {
            String key = String.valueOf(roomReader.readObject());
            Object value = roomReader.readObject();
            room.parse(key, value);
        }
        roomReader.endObject();
        roomReader.close();
        LocalTaskAck templateLocalTaskAck = new LocalTaskAck();
        templateLocalTaskAck.setType(LocalTaskAck.GET_TEMPLATE_ROOM);
        templateLocalTaskAck.setData(template);
        templateLocalTaskAck.setExtra1(room);

        // Posted before any pool job is scheduled, so it comes ahead of every other data ack of
        // this layout.
        postAck(templateLocalTaskAck);

        //解析页面切换信息和画笔数据信息, 并将解析结束的信息保存在pageChange实例中
        if ("1".equals(template.getPdfView())) {
            // draw.json is opened only after GET_PAGE has been posted, so receivers get GET_PAGE
            // before GET_DRAW, and a failure in draw.json still leaves GET_PAGE delivered.
            runJob(new Runnable() {
                public void run() {
                    JSONReader json = null;
                    try {
                        json = new JSONReader(JsonStream.getFileReader(dirPath + "/pageChange.json"));
                        json.startArray();
                        ArrayList<ReplayDrawInterface> pageChange = new ArrayList<ReplayDrawInterface>();
                        ArrayList<ReplayPageInfo> pages = new ArrayList<ReplayPageInfo>();
                        while (json.hasNext()) {
                            String pageStr = String.valueOf(json.readObject());
                            JSONObject pageJson = new JSONObject(pageStr);
                            pageChange.add(new ReplayPageChange(pageJson, false));
                            pages.add(new ReplayPageInfo(pageJson));
                        }
                        json.endArray();
                        json.close();

                        // Only the page-info list is sorted by time; pageChange keeps file order.
                        // Collections.sort is stable, so pages with equal times stay in file
                        // order.
                        Collections.sort(pages, new Comparator<ReplayPageInfo>() {
                            @Override
                            public int compare(ReplayPageInfo lhs, ReplayPageInfo rhs) {
                                return Integer.compare(lhs.getTime(), rhs.getTime());
                            }
                        });

                        LocalTaskAck pageAck = new LocalTaskAck();
                        pageAck.setData(pageChange);
                        pageAck.setExtra1(pages);
                        pageAck.setType(LocalTaskAck.GET_PAGE);

                        postAck(pageAck);

                        json = new JSONReader(JsonStream.getFileReader(dirPath + "/draw.json"));
                        json.startArray();
                        LinkedList<ReplayDrawData> datas = new LinkedList<ReplayDrawData>();
                        while (json.hasNext()) {
                            String dataStr = String.valueOf(json.readObject());
                            JSONObject dataJson = new JSONObject(dataStr);
                            datas.add(new ReplayDrawData(dataJson));
                        }
                        json.endArray();
                        json.close();
                        LocalTaskAck ack = new LocalTaskAck();
                        ack.setData(datas);
                        ack.setType(LocalTaskAck.GET_DRAW);

                        postAck(ack);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        postError("解析离线回放翻页画笔数据失败");
                    } catch (JSONException e) {
                        // Thrown while an entry is read, so json is the file's reader, still open.
                        json.close();
                        e.printStackTrace();
                        postError("解析离线回放翻页画笔数据失败");
                    }
                }
            });
        }

        //获取直播信息
        runJob(new Runnable() {
            public void run() {
                try {
                    // Only FileNotFoundException is caught, so a missing liveinfo.json is just
                    // logged, with neither GET_LIVEINFO nor an error ack; runJob's finally still
                    // counts the job down.
                    JSONReader liveInfoReader = new JSONReader(JsonStream.getFileReader(dirPath + "/liveinfo.json"));

                   liveInfoReader.startObject();
                    ReplayLiveInfo info = new ReplayLiveInfo();
                    while (liveInfoReader.hasNext()) {
                        String name = String.valueOf(liveInfoReader.readObject());
                        Object value = liveInfoReader.readObject();
                        info.parse(name, value);
                    }
                    liveInfoReader.endObject();
                    liveInfoReader.close();

                    LocalTaskAck liveInfoAck = new LocalTaskAck();
                    liveInfoAck.setType(LocalTaskAck.GET_LIVEINFO);
                    liveInfoAck.setData(info);

                    postAck(liveInfoAck);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        runJob(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every exception is caught and only logged, so a missing or malformed
                    // broadcast.json yields no GET_BROADCAST and no error ack.
                    JSONReader broadcastReader = new JSONReader(JsonStream.getFileReader(dirPath + "/broadcast.json"));
                    broadcastReader.startArray();
                    ArrayList<ReplayBroadCastMsg> broadcasts = new ArrayList<ReplayBroadCastMsg>();
                    while (broadcastReader.hasNext()) {
                        String data = String.valueOf(broadcastReader.readObject());
                        broadcasts.add(new ReplayBroadCastMsg(new JSONObject(data)));
                    }
                    broadcastReader.endArray();
                    broadcastReader.close();

                    LocalTaskAck broadcastAck = new LocalTaskAck();
                    broadcastAck.setType(LocalTaskAck.GET_BROADCAST);
                    broadcastAck.setData(broadcasts);
                    postAck(broadcastAck);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Chat is parsed on this thread, not in a job. A JSONException posts an error and returns
        // before the QA job is scheduled. A missing chatLog.json throws FileNotFoundException out
        // of parseLocalData, so run posts ERROR and skips finished.
        if ("1".equals(template.getChatView())) {
            JSONReader chatLogReader = null;
            try {
                chatLogReader = new JSONReader(JsonStream.getFileReader(dirPath + "/chatLog.json"));
                chatLogReader.startArray();
                // The TreeSet orders messages by the comparator a bare ReplayChatMsg provides;
                // messages it ranks equal are stored once.
                TreeSet<ReplayChatMsg> chatLogs = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
                while (chatLogReader.hasNext()) {
                    String data = String.valueOf(chatLogReader.readObject());
                    chatLogs.add(new ReplayChatMsg(new JSONObject(data)));
                }
                chatLogReader.endArray();
                chatLogReader.close();


                LocalTaskAck chatMsgsAck = new LocalTaskAck();
                chatMsgsAck.setType(LocalTaskAck.GET_CHATMSG);
                chatMsgsAck.setData(chatLogs);

                postAck(chatMsgsAck);
            } catch (JSONException e) {
                // Thrown while an entry is read, so the reader is still open.
                chatLogReader.close();
                postError("解析离线回放chatLog失败");
                return;
            }
        }

        // Questions and answers are read in sequence on one job: questions build a map by ID, then
        // answers are attached to their questions, and the map's values are sorted into the posted
        // set.
        if ("1".equals(template.getQaView())) {
            runJob(new Runnable() {
                @Override
                public void run() {
                    JSONReader questionReader = null;
                    JSONReader answerReader = null;
                    try {
                        questionReader = new JSONReader(JsonStream.getFileReader(dirPath + "/question.json"));
                        questionReader.startArray();
                        HashMap<String, ReplayQAMsg> qaMsgs = new HashMap<String, ReplayQAMsg>();
                        while (questionReader.hasNext()) {
                            String data = String.valueOf(questionReader.readObject());
                            JSONObject question = new JSONObject(data);
                            ReplayQAMsg info = new ReplayQAMsg();
                            info.setQuestionMsg(question);
                            // Keyed by question ID; a repeated ID replaces the earlier question.
                            qaMsgs.put(info.getReplayQuestionMsg().getQuestionId(), info);
                        }
                        questionReader.endArray();
                        questionReader.close();

                        answerReader = new JSONReader(JsonStream.getFileReader(dirPath + "/answer.json"));

                        answerReader.startArray();
                        while (answerReader.hasNext()) {
                            String data = String.valueOf(answerReader.readObject());
                            JSONObject answer = new JSONObject(data);
                            // getInt throws JSONException when isPrivate is missing, which aborts
                            // the whole QA parse with the error ack.
                            if (answer.getInt("isPrivate") == 1) // 跳过私密回答
                                continue;
                            // Answers are matched to questions through encryptId; an answer whose
                            // question is not in the map is dropped.
                            String qid = answer.getString("encryptId");
                            if (qaMsgs.get(qid) != null) {
                                qaMsgs.get(qid).setAnswerMsg(answer);
                            }
                        }
                        answerReader.endArray();
                        answerReader.close();

                        // Questions with no answer stay in the set; entries the comparator ranks
                        // equal collapse to one.
                        TreeSet<ReplayQAMsg> qaset = new TreeSet<ReplayQAMsg>(new ReplayQAMsg());
                        qaset.addAll(qaMsgs.values());
                        LocalTaskAck qaMsgsAck = new LocalTaskAck();
                        qaMsgsAck.setType(LocalTaskAck.GET_QAMSG);
                        qaMsgsAck.setData(qaset);
                        postAck(qaMsgsAck);
                        // This return is what skips the shared postError below, which both catch
                        // blocks fall through to.
                        return;
                    } catch (JSONException e) {
                        // Thrown while an entry is read, so the reader of that file is still open.
                        (answerReader != null ? answerReader : questionReader).close();
                    } catch (FileNotFoundException e) {
                    }
                    // 解析问答数据异常
                    postError("解析离线回放QA失败");

                }
            });
        }
    }

    /**
     * 读取元数据
     */
    private String readMetaFile() throws IOException {
        // Reads meta.json as UTF-8 into one string, joining lines without their line breaks. Any
        // exception while opening or reading returns null, which parseReplayInfo reports as a read
        // failure. An IOException thrown by a close in finally escapes instead, and run then
        // passes null on as well.
        StringBuilder content = new StringBuilder();
        File metaPath = new File(dirPath + "/meta.json");
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            String cur;
            inputStream = new FileInputStream(metaPath);
            reader = new InputStreamReader(inputStream, "UTF-8");
            // Buffer of 5 * 1024 * 1024 = 5,242,880 chars.
            bufferedReader = new BufferedReader(reader, 5 * 1024 * 1024);
            while ((cur = bufferedReader.readLine()) != null) {
                content.append(cur);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }

        return content.toString();
    }

    /**
     * Parses the datas object in a fixed order: template and room, live info, broadcast, chat, QA,
     * pages, then draws. The first failing required section posts ON_PARSER_REPLAY_ERROR and
     * returns, so later sections are never posted. run still calls finished afterwards, so
     * INIT_FINISHED follows the error.
     */
    private void parseReplayInfo(String meta) {
        if (meta == null) {
            postError("离线回放配置文件读取失败");
            return;
        }

        // replayInfosJsonObject
        JSONObject root;
        try {
            root = new JSONObject(meta);
        } catch (JSONException e) {
            postError("获取对象replayInfosJsonObject失败");
            return;
        }

        //获取isSuccess
        try {
            // Aborts the parse when success is missing or cannot be read as a boolean.
            root.getBoolean("success");
        } catch (JSONException e) {
            // 获取历史信息失败
            postError("获取历史信息失败");
            return;
        }

        final JSONObject datas;

        try {
            datas = root.getJSONObject("datas");
        } catch (JSONException e) {
            // 解析离线回放datas字段
            postError("解析离线回放datas字段失败");
            return;
        }

        // template
        TemplateInfo template;
        try {
            JSONObject templateJson = datas.getJSONObject("template");
            template = new TemplateInfo(templateJson);
        } catch (JSONException e) {
            // 解析离线回放template
            postError("解析离线回放template失败");
            return;
        }

        // room
        RoomInfo room;
        try {
            JSONObject jsonObject = datas.getJSONObject("room");
            room = new RoomInfo(jsonObject);
        } catch (JSONException e) {
            // 解析离线回放room
            postError("解析离线回放room失败");
            return;
        }

        LocalTaskAck templateLocalTaskAck = new LocalTaskAck();
        templateLocalTaskAck.setType(LocalTaskAck.GET_TEMPLATE_ROOM);
        templateLocalTaskAck.setData(template);
        templateLocalTaskAck.setExtra1(room);
        postAck(templateLocalTaskAck);

        // Cancellation is only polled between sections. A return here still reaches finished in
        // run, so INIT_FINISHED is posted after a cancel on this path.
        if (cancelled.get())
            return;

        // liveInfo
        ReplayLiveInfo liveInfo = new ReplayLiveInfo();
        // A missing or unreadable time becomes "", so GET_LIVEINFO is posted whenever template and
        // room parse.
        if (datas.has("startTime")) {
            try {
                liveInfo.setStartTime(datas.getString("startTime"));
            } catch (JSONException e) {
                liveInfo.setStartTime("");
            }
        } else {
            liveInfo.setStartTime("");
        }

        if (datas.has("endTime")) {
            try {
                liveInfo.setEndTime(datas.getString("endTime"));
            } catch (JSONException e) {
                liveInfo.setEndTime("");
            }
        } else {
            liveInfo.setEndTime("");
        }
        LocalTaskAck liveInfoAck = new LocalTaskAck();
        liveInfoAck.setType(LocalTaskAck.GET_LIVEINFO);
        liveInfoAck.setData(liveInfo);
        postAck(liveInfoAck);

        if (cancelled.get())
            return;

        JSONObject metas;
        try {
            // meta is required: without it the error ack ends parsing before broadcast, chat, QA
            // and pages.
            metas = datas.getJSONObject("meta");
        } catch (JSONException e1) {
            postError("解析离线回放meta失败");
            return;
        }

        // broadcast
        if (metas.has("broadcast")) {
            try {
                ArrayList<ReplayBroadCastMsg> broadCastMsgs = parseBroadcasts(metas.getJSONArray("broadcast"));
                if (cancelled.get())
                    return;
                LocalTaskAck broadCastMsgsAck = new LocalTaskAck();
                broadCastMsgsAck.setType(LocalTaskAck.GET_BROADCAST);
                broadCastMsgsAck.setData(broadCastMsgs);
                postAck(broadCastMsgsAck);
            } catch (JSONException e) {
                // 解析离线回放broadcast
                postError("解析离线回放broadcast失败");
                return;
            }
        }
        // chatLog
        if ("1".equals(template.getChatView()) && metas.has("chatLog")) {
            try {
                TreeSet<ReplayChatMsg> chatMsgs = parseChatLog(metas.getJSONArray("chatLog"));
                if (cancelled.get())
                    return;
                LocalTaskAck chatMsgsAck = new LocalTaskAck();
                chatMsgsAck.setType(LocalTaskAck.GET_CHATMSG);
                chatMsgsAck.setData(chatMsgs);
                postAck(chatMsgsAck);
            } catch (JSONException e) {
                // 解析离线回放chatLog
                postError("解析离线回放chatLog失败");
                return;
            }
        }
        // QA
        if ("1".equals(template.getQaView())) {
            try {
                HashMap<String, ReplayQAMsg> qaMsgs = parseQuestions(metas.getJSONArray("question"));
                parseAnswers(metas.getJSONArray("answer"), qaMsgs);
                TreeSet<ReplayQAMsg> qaset = toSortedSet(qaMsgs);
                LocalTaskAck qaMsgsAck = new LocalTaskAck();
                qaMsgsAck.setType(LocalTaskAck.GET_QAMSG);
                qaMsgsAck.setData(qaset);
                postAck(qaMsgsAck);
            } catch (JSONException e) {
                // 解析离线回放QA
                postError("解析离线回放QA失败");
                return;
            }
        }

        // page
        if ("1".equals(template.getPdfView())) {
            ArrayList<ReplayDrawInterface> pageChangeMsgs;
            LinkedList<ReplayDrawData> draws;
            // Filled by parsePageChanges as a second output alongside the returned page-change
            // list.
            ArrayList<ReplayPageInfo> pages = new ArrayList<ReplayPageInfo>();

            try {
                ELog.i("LocalTask", "start parser pageChange...");
                pageChangeMsgs = parsePageChanges(metas.getJSONArray("pageChange"), pages);
                Collections.sort(pages, new Comparator<ReplayPageInfo>() {
                    @Override
                    public int compare(ReplayPageInfo lhs, ReplayPageInfo rhs) {
                        return Integer.compare(lhs.getTime(), rhs.getTime());
                    }
                });

                if (cancelled.get())
                    return;
                LocalTaskAck pageAck = new LocalTaskAck();
                pageAck.setData(pageChangeMsgs);
                pageAck.setExtra1(pages);
                pageAck.setType(LocalTaskAck.GET_PAGE);
                postAck(pageAck);
                ELog.i("LocalTask", "start parser draw...");
                // draw is required too, but when it is missing GET_PAGE has already been posted
                // before the error ack.
                draws = parseDraws(metas.getJSONArray("draw"));
                if (cancelled.get())
                    return;
                // 成功获得了翻页画笔数据

                LocalTaskAck ack = new LocalTaskAck();
                ack.setData(draws);
                ack.setType(LocalTaskAck.GET_DRAW);
                postAck(ack);
            } catch (JSONException e) {
                // 解析离线回放翻页画笔数据
                postError("解析离线回放翻页画笔数据失败");
                return;
            }
            ELog.i("LocalTask", "start resort data...");
        }

    }

    /**
     * Keeps array order; a non-object element throws JSONException, and the caller drops the
     * partial list.
     */
    private LinkedList<ReplayDrawData> parseDraws(JSONArray draws) throws JSONException {
        LinkedList<ReplayDrawData> drawDatas = new LinkedList<ReplayDrawData>();
        JSONObject drawJson;
        for (int i = 0; i < draws.length(); i++) {
            drawJson = draws.getJSONObject(i);
            drawDatas.add(new ReplayDrawData(drawJson));
        }
        return drawDatas;
    }

    private ArrayList<ReplayBroadCastMsg> parseBroadcasts(JSONArray broadcasts) throws JSONException {
        ArrayList<ReplayBroadCastMsg> broadcastMsgs = new ArrayList<ReplayBroadCastMsg>();
        for (int i = 0; i < broadcasts.length(); i++) {
            broadcastMsgs.add(new ReplayBroadCastMsg(broadcasts.getJSONObject(i)));
        }

        return broadcastMsgs;
    }

    /**
     * Same ordering and duplicate rule as the chatLog.json path: the ReplayChatMsg comparator
     * sorts, and equal-ranked messages are kept once.
     */
    private TreeSet<ReplayChatMsg> parseChatLog(JSONArray chatLogs) throws JSONException {
        TreeSet<ReplayChatMsg> chatMsgs = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());

        for (int i = 0; i < chatLogs.length(); i++) {
            chatMsgs.add(new ReplayChatMsg(chatLogs.getJSONObject(i)));
        }

        return chatMsgs;
    }

    /**
     * Keyed by question ID, so a later question with the same ID replaces the earlier one.
     */
    private HashMap<String, ReplayQAMsg> parseQuestions(JSONArray questions) throws JSONException {
        HashMap<String, ReplayQAMsg> qaMap = new HashMap<String, ReplayQAMsg>();
        for (int i = 0; i < questions.length(); i++) {
            ReplayQAMsg info = new ReplayQAMsg();
            info.setQuestionMsg(questions.getJSONObject(i));
            qaMap.put(info.getReplayQuestionMsg().getQuestionId(), info);
        }
        return qaMap;
    }

    /**
     * Fills answers into qaMap in place with the same rules as the file path: answers with
     * isPrivate 1 are skipped, a missing isPrivate throws, and an unmatched encryptId is dropped.
     */
    private void parseAnswers(JSONArray answers, HashMap<String, ReplayQAMsg> qaMap) throws JSONException {
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).getInt("isPrivate") == 1)
                continue;
            String qid = answers.getJSONObject(i).getString("encryptId");
            if (qaMap.get(qid) != null) {
                qaMap.get(qid).setAnswerMsg(answers.getJSONObject(i));
            }
        }
    }

    /**
     * 将HashMap转换为TreeSet
     */
    private TreeSet<ReplayQAMsg> toSortedSet(HashMap<String, ReplayQAMsg> map) {
        // Sorted by the comparator from a fresh ReplayQAMsg; values it ranks equal collapse, so
        // the set can hold fewer entries than the map.
        TreeSet<ReplayQAMsg> set = new TreeSet<ReplayQAMsg>(new ReplayQAMsg());
        set.addAll(map.values());
        return set;
    }

    /**
     * Builds two views of each entry in array order: a ReplayPageChange in the returned list and a
     * ReplayPageInfo appended to the caller's pages. Sorting pages is left to the caller.
     */
    private ArrayList<ReplayDrawInterface> parsePageChanges(JSONArray pageChanges, ArrayList<ReplayPageInfo> pages) throws JSONException {
        ArrayList<ReplayDrawInterface> pageChangeMsgs = new ArrayList<ReplayDrawInterface>();
        JSONObject pageJson;
        for (int i = 0; i < pageChanges.length(); i++) {
            pageJson = pageChanges.getJSONObject(i);
            pageChangeMsgs.add(new ReplayPageChange(pageJson, false));
            pages.add(new ReplayPageInfo(pageJson));
        }
        return pageChangeMsgs;
    }


    /**
     * Only posts the ack and does not stop the task; callers return on their own when the
     * remaining data should be skipped.
     */
    private void postError(String msg) {
        LocalTaskAck ack = new LocalTaskAck();
        ack.setType(LocalTaskAck.ON_PARSER_REPLAY_ERROR);
        ack.setMsg(msg);
        postAck(ack);
    }

    /**
     * Called from this thread and from pool threads, so acks from different jobs arrive in no
     * fixed order relative to each other.
     */
    private void postAck(LocalTaskAck ack) {
        ack.setTaskId(taskId);
        EventBus.getDefault().post(ack);
    }

    /**
     * Counts the job before submitting it, so running cannot reach zero while a job is still
     * queued, and the finally counts a throwing job down too. Example: with pdfView and qaView
     * both "1", four jobs raise running from 1 to at most 5, and whichever of the five finished
     * calls brings it to 0 posts INIT_FINISHED.
     */
    private void runJob(final Runnable job) {
        running.incrementAndGet();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    job.run();
                } finally {
                    finished();
                }
            }
        });
    }

    private void finished() {
        // decrementAndGet is atomic and jobs are only added before this thread's own finished
        // call, so exactly one caller sees 0 and INIT_FINISHED is posted at most once.
        if (running.decrementAndGet() == 0) {
            LocalTaskAck ack = new LocalTaskAck();
            ack.setType(LocalTaskAck.INIT_FINISHED);
            postAck(ack);
        }
    }

    /**
     * Only sets the flag; the thread is not interrupted. A return in run before parsing skips
     * finished, so no INIT_FINISHED follows a cancel seen there.
     */
    public void cancel() {
        cancelled.set(true);
    }

    /**
     * Order: play url, then the file layout if template.json exists (meta.json is then never
     * read), else meta.json. An exception escaping either path posts ERROR with its message;
     * otherwise INIT_FINISHED comes last.
     */
    @Override
    public void run() {

        // Posted before the first cancel check, so even a task cancelled before start reports the
        // play URL.
        postPlayUrl();

        try {
            if (cancelled.get())
                return;
            // The layout is chosen from template.json alone; the other files of that layout are
            // opened without checks.
            if (new File(dirPath + "/template.json").getAbsoluteFile().exists()) {
                parseLocalData();
                finished();
                return;
            }

            if (cancelled.get())
                return;

            // Stays null if readMetaFile throws, and parseReplayInfo turns null into an error ack.
            String meta = null;
            try {
                meta = readMetaFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (cancelled.get())
                return;

            parseReplayInfo(meta);
            finished();
        } catch (Exception e) {
            LocalTaskAck errAck = new LocalTaskAck();
            errAck.setType(LocalTaskAck.ERROR);
            errAck.setMsg(e.getLocalizedMessage());
            postAck(errAck);
        }

    }

    /**
     * The same ID stamped on every ack this task posts.
     */
    public long taskId() {
        return taskId;
    }
}
