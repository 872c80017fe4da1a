/*
 * Stand-in for the app server's score paths: a teacher's exams per class (/exam/teaExamList.htm), the rankings of
 * one subject (/message/getExamScoreDetail.htm), marking an exam as sent (/message/updateScoreStatue.htm) and a
 * child's score reports (/exam/stuExamList.htm, the sent exams the child has scores in). Exams are held in `exams`:
 * {id, classId, name, subjects ("1,2" subject codes), creationTime, sendTime (ms), state (1 unsent, 2 sent),
 * scores [{userId, name, subjectCode, score}]}. Lists come newest first, ten a page; a load-more (eventType 1) takes
 * those created before creationTimpstamp.
 * Homework: `homeworks` holds {id, groupId, title, groupName, teacherName, creationTime, endTime, questions
 * [{questionLibId, questionType, optionType, titleTxt, questionOptionList}], done {userId: {answers {qid: answer},
 * status (3 in progress, 2 finished), usedSecond, currentNum}}}; /family/homework/exercise.htm answers a student's
 * questions with the answers saved (/student/homework/saveAnswer.htm), /student/homework/finished.htm keeps the state,
 * /family/homework/myHomework.htm lists the homework of the student's classes with its state (fstatus), and
 * /family/homework/overview.htm one homework with its state (finishedStatus) and the answers given.
 * Oral work a teacher arranged: `spokenworks` {id, userId (the teacher), title, status, startTime, endTime, groups
 * [{groupId, groupName, finishedNum, totalNum}]}, answered newest first by /teacher/homework/hasArrangedEng.htm
 * (messageId + getNewer: those after or before that one). Each keeps its students' results [{userId, realName,
 * groupId, score}] (addSpokenResult): /teacher/homework/studyReport.htm answers one class's report (its count, the
 * average, highest and lowest, and the students ranked by score); /family/homework/index.htm lists the oral work of a
 * student's classes (paged by creationTime salt as myHomework) with the student's state and score, and
 * /family/homework/report.htm the student's results with the rank in the class (paged after messageId).
 * This week's courses: `courses` {groupId, groupName, teacherId, teacherName, dayOfWeek (1 Monday), section,
 * subjectName}: a teacher's own (/courseSchedule/getTeaCurrentWeekCourseSchedule.htm), or a class's
 * (/courseSchedule/getParStuCurrentWeekCourseSchedule.htm, groupId), in objectList.
 * Attendance records by student: `attendance` {studentId: [{recordDate, date, recordFlag, content, salt}]};
 * /user/getAttendRecord.htm answers a student's records after the salt the app holds.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.enums.SubjectEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StudyRoutes {

    private static final int PAGE = 10;

    private final AppServer server;

    public final List<JSONObject> exams = Collections.synchronizedList(new ArrayList<JSONObject>());

    public StudyRoutes(AppServer server) {
        this.server = server;
        server.route("/exam/teaExamList.htm", this::teaExamList);
        server.route("/exam/stuExamList.htm", this::stuExamList);
        server.route("/message/getExamScoreDetail.htm", this::scoreDetail);
        server.route("/message/updateScoreStatue.htm", this::send);
        server.route("/family/homework/exercise.htm", this::exercise);
        server.route("/student/homework/saveAnswer.htm", this::saveAnswer);
        server.route("/student/homework/finished.htm", this::finished);
        server.route("/family/homework/myHomework.htm", this::myHomework);
        server.route("/family/homework/overview.htm", this::overview);
        server.route("/teacher/homework/hasArrangedEng.htm", this::hasArrangedEng);
        server.route("/teacher/homework/studyReport.htm", this::studyReport);
        server.route("/family/homework/index.htm", this::spokenIndex);
        server.route("/family/homework/report.htm", this::spokenReport);
        server.route("/courseSchedule/getTeaCurrentWeekCourseSchedule.htm", form -> schedule(form, "teacherId", "userId", "groupName"));
        server.route("/courseSchedule/getParStuCurrentWeekCourseSchedule.htm", form -> schedule(form, "groupId", "groupId", "teacherName"));
        server.route("/user/getAttendRecord.htm", this::attendRecord);
    }

    public final Map<String, JSONArray> attendance = new java.util.concurrent.ConcurrentHashMap<String, JSONArray>();

    /** A student's attendance record (recordFlag 1 in, 2 out), numbered in order by its salt. */
    public void addAttendance(String studentId, long recordDate, int recordFlag, String content) {
        JSONArray records = attendance.computeIfAbsent(studentId, k -> new JSONArray());
        records.add(new JSONObject(true).fluentPut("recordDate", recordDate).fluentPut("date", recordDate)
            .fluentPut("recordFlag", recordFlag).fluentPut("content", content).fluentPut("salt", records.size() + 1L));
    }

    private JSONObject attendRecord(Map<String, String> form) {
        // userId is the child's (a parent asks with its own ticket)
        if (!server.users.containsKey(String.valueOf(form.get("userId")))) {
            return AppServer.fail("用户不存在");
        }
        long salt = form.get("salt") == null ? 0 : Long.parseLong(form.get("salt"));
        JSONArray records = new JSONArray();
        JSONArray held = attendance.get(String.valueOf(form.get("userId")));
        for (int i = 0; held != null && i < held.size(); i++) {
            if (held.getJSONObject(i).getLongValue("salt") > salt) {
                records.add(held.getJSONObject(i));
            }
        }
        return AppServer.ok().fluentPut("records", records);
    }

    public final List<JSONObject> courses = Collections.synchronizedList(new ArrayList<JSONObject>());

    public void addCourse(String groupId, String groupName, String teacherId, String teacherName, int dayOfWeek, int section,
            String subjectName) {
        courses.add(new JSONObject(true).fluentPut("groupId", groupId).fluentPut("groupName", groupName)
            .fluentPut("teacherId", teacherId).fluentPut("teacherName", teacherName).fluentPut("dayOfWeek", dayOfWeek)
            .fluentPut("section", section).fluentPut("subjectName", subjectName));
    }

    /** The courses whose `key` is the form's `field`, each with its day, section, subject and the `extra` field. */
    private JSONObject schedule(Map<String, String> form, String key, String field, String extra) {
        if (server.user(form) == null) {
            return AppServer.fail("用户未登录");
        }
        JSONArray list = new JSONArray();
        synchronized (courses) {
            for (JSONObject course : courses) {
                if (course.getString(key).equals(form.get(field))) {
                    list.add(new JSONObject(true).fluentPut("dayOfWeek", course.get("dayOfWeek"))
                        .fluentPut("section", course.get("section")).fluentPut("subjectName", course.get("subjectName"))
                        .fluentPut(extra, course.get(extra)));
                }
            }
        }
        return AppServer.ok().fluentPut("objectList", list);
    }

    public final List<JSONObject> spokenworks = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Adds an oral work a teacher arranged; groups follow as {groupId, groupName, finishedNum, totalNum}. */
    public JSONObject addSpokenwork(String id, String teacherId, String title, String status, JSONObject... groups) {
        long now = System.currentTimeMillis();
        JSONObject work = new JSONObject(true).fluentPut("id", id).fluentPut("userId", teacherId).fluentPut("title", title)
            .fluentPut("status", status).fluentPut("startTime", now).fluentPut("endTime", now + 86400000L)
            .fluentPut("groups", new JSONArray(new ArrayList<Object>(java.util.Arrays.asList(groups))));
        spokenworks.add(work);
        return work;
    }

    private JSONObject hasArrangedEng(Map<String, String> form) {
        JSONObject user = server.user(form);
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        synchronized (spokenworks) {
            for (JSONObject work : spokenworks) {
                if (work.getString("userId").equals(user.getString("userId"))) {
                    mine.add(0, work);
                }
            }
        }
        int from = 0;
        int to = Math.min(mine.size(), PAGE);
        for (int i = 0; form.get("messageId") != null && i < mine.size(); i++) {
            if (mine.get(i).getString("id").equals(form.get("messageId"))) {
                boolean newer = "true".equals(form.get("getNewer"));
                from = newer ? 0 : i + 1;
                to = newer ? i : Math.min(mine.size(), i + 1 + PAGE);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject work : mine.subList(from, Math.max(from, to))) {
            list.add(new JSONObject(true).fluentPut("id", work.getString("id")).fluentPut("title", work.getString("title"))
                .fluentPut("status", work.getString("status")).fluentPut("startTime", work.get("startTime"))
                .fluentPut("endTime", work.get("endTime")).fluentPut("homeworkGroupRefList", work.get("groups")));
        }
        return AppServer.ok().fluentPut("noHomework", mine.isEmpty()).fluentPut("homeworkList", list);
    }

    /** A student's result of an oral work, in one of its classes. */
    public void addSpokenResult(JSONObject work, String userId, String realName, String groupId, double score) {
        if (!work.containsKey("results")) {
            work.put("results", new JSONArray());
        }
        work.getJSONArray("results").add(new JSONObject(true).fluentPut("userId", userId).fluentPut("realName", realName)
            .fluentPut("groupId", groupId).fluentPut("score", score));
    }

    private JSONObject spokenwork(String id) {
        synchronized (spokenworks) {
            for (JSONObject work : spokenworks) {
                if (work.getString("id").equals(id)) {
                    return work;
                }
            }
        }
        return null;
    }

    /** The results of one class, highest score first. */
    private static List<JSONObject> results(JSONObject work, String groupId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray results = work.getJSONArray("results");
        for (int i = 0; results != null && i < results.size(); i++) {
            if (results.getJSONObject(i).getString("groupId").equals(groupId)) {
                found.add(results.getJSONObject(i));
            }
        }
        found.sort((a, b) -> Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
        return found;
    }

    /** One class's report of an oral work (the first class when none is named), the students ranked by score; the app
     * sends only the ticket of who asks. */
    private JSONObject studyReport(Map<String, String> form) {
        JSONObject work = spokenwork(String.valueOf(form.get("homeworkId")));
        boolean signedIn = false;
        for (JSONObject user : server.users.values()) {
            signedIn |= user.getString("ticket").equals(form.get("ticket"));
        }
        if (!signedIn || work == null) {
            return AppServer.fail(work == null ? "作业不存在" : "用户未登录");
        }
        JSONArray groups = work.getJSONArray("groups");
        JSONObject group = groups.isEmpty() ? new JSONObject() : groups.getJSONObject(0);
        for (int i = 0; i < groups.size(); i++) {
            if (groups.getJSONObject(i).getString("groupId").equals(form.get("groupId"))) {
                group = groups.getJSONObject(i);
            }
        }
        List<JSONObject> ranked = results(work, group.getString("groupId"));
        JSONObject dto = (JSONObject) group.clone();
        JSONArray finished = new JSONArray();
        double total = 0;
        for (int i = 0; i < ranked.size(); i++) {
            JSONObject result = ranked.get(i);
            total += result.getDoubleValue("score");
            finished.add(new JSONObject(true).fluentPut("id", result.getString("userId")).fluentPut("rank", i + 1)
                .fluentPut("realName", result.getString("realName")).fluentPut("totalScoretr", result.getString("score"))
                .fluentPut("finishedStatus", 2).fluentPut("finishedStatusStr", "已完成"));
        }
        if (!ranked.isEmpty()) {
            dto.fluentPut("totalScore", total / ranked.size())
                .fluentPut("highestUserName", ranked.get(0).getString("realName")).fluentPut("highestScore", ranked.get(0).get("score"))
                .fluentPut("lowestUserName", ranked.get(ranked.size() - 1).getString("realName"))
                .put("lowestScore", ranked.get(ranked.size() - 1).get("score"));
        }
        return AppServer.ok().fluentPut("homeworkGroupRefDto", dto).fluentPut("homeworkGroupRefList", groups)
            .fluentPut("homeworkFinishedDtoList", finished);
    }

    /** The class ids in an account's groupInfos. */
    private static List<String> groupIds(JSONObject user) {
        List<String> groups = new ArrayList<String>();
        JSONArray groupInfos = user.getJSONArray("groupInfos");
        for (int i = 0; groupInfos != null && i < groupInfos.size(); i++) {
            groups.add(groupInfos.getJSONObject(i).getString("id"));
        }
        return groups;
    }

    /** A student's own result of an oral work, or null. */
    private static JSONObject result(JSONObject work, String userId) {
        JSONArray results = work.getJSONArray("results");
        for (int i = 0; results != null && i < results.size(); i++) {
            if (results.getJSONObject(i).getString("userId").equals(userId)) {
                return results.getJSONObject(i);
            }
        }
        return null;
    }

    /** The oral work of the student's classes, newest first, one row a class, with the student's state. */
    private JSONObject spokenIndex(Map<String, String> form) {
        JSONObject user = server.users.get(String.valueOf(form.get("userId")));
        if (user == null) {
            return AppServer.fail("用户不存在");
        }
        long salt = form.get("salt") == null ? 0 : Long.parseLong(form.get("salt"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        synchronized (spokenworks) {
            for (JSONObject work : spokenworks) {
                long created = work.getLongValue("startTime");
                boolean inPage = salt == 0 || ("2".equals(form.get("eventType")) ? created > salt : created < salt);
                for (Object item : work.getJSONArray("groups")) {
                    JSONObject group = (JSONObject) item;
                    if (inPage && groupIds(user).contains(group.getString("groupId"))) {
                        JSONObject teacher = server.users.get(work.getString("userId"));
                        JSONObject result = result(work, user.getString("userId"));
                        rows.add(new JSONObject(true).fluentPut("id", work.getString("id"))
                            .fluentPut("homeworkId", work.getString("id")).fluentPut("groupId", group.getString("groupId"))
                            .fluentPut("groupName", group.getString("groupName")).fluentPut("homeworkName", work.getString("title"))
                            .fluentPut("teacherName", teacher == null ? "" : teacher.getString("realName"))
                            .fluentPut("creationTime", created).fluentPut("teacherSrartTime", created)
                            .fluentPut("teacherEndTime", work.get("endTime")).fluentPut("hstatus", 1)
                            .fluentPut("fstatus", result == null ? 1 : 2)
                            .fluentPut("totalScore", result == null ? null : result.getString("score")));
                    }
                }
            }
        }
        rows.sort((a, b) -> Long.compare(b.getLongValue("creationTime"), a.getLongValue("creationTime")));
        return AppServer.ok().fluentPut("finishedDtos", new JSONArray(new ArrayList<Object>(rows)));
    }

    /** The student's results, newest work first, each with the rank in its class; a page goes on after messageId. */
    private JSONObject spokenReport(Map<String, String> form) {
        String userId = String.valueOf(form.get("userId"));
        if (!server.users.containsKey(userId)) {
            return AppServer.fail("用户不存在");
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        synchronized (spokenworks) {
            for (JSONObject work : spokenworks) {
                if (result(work, userId) != null) {
                    mine.add(0, work);
                }
            }
        }
        int from = 0;
        for (int i = 0; form.get("messageId") != null && i < mine.size(); i++) {
            if (mine.get(i).getString("id").equals(form.get("messageId"))) {
                from = i + 1;
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject work : mine.subList(from, Math.min(mine.size(), from + PAGE))) {
            JSONObject result = result(work, userId);
            list.add(new JSONObject(true).fluentPut("homeworkName", work.getString("title"))
                .fluentPut("totalScore", result.get("score")).fluentPut("id", work.getString("id"))
                .fluentPut("homeworkId", work.getString("id")).fluentPut("groupId", result.getString("groupId"))
                .fluentPut("rankNum", String.valueOf(results(work, result.getString("groupId")).indexOf(result) + 1)));
        }
        return AppServer.ok().fluentPut("hList", list);
    }

    public final List<JSONObject> homeworks = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Adds a homework for a class; questions follow with addQuestion. */
    public JSONObject addHomework(String id, String groupId, String groupName, String title, String teacherName) {
        long now = System.currentTimeMillis();
        JSONObject homework = new JSONObject(true).fluentPut("id", id).fluentPut("groupId", groupId)
            .fluentPut("groupName", groupName).fluentPut("title", title).fluentPut("teacherName", teacherName)
            .fluentPut("creationTime", now + homeworks.size()).fluentPut("endTime", now + 86400000L)
            .fluentPut("questions", new JSONArray()).fluentPut("done", new JSONObject());
        homeworks.add(homework);
        return homework;
    }

    /** A question (questionType 1 choice, 2 fill-in, 3 true/false). */
    public void addQuestion(JSONObject homework, String qid, int questionType, String titleTxt) {
        homework.getJSONArray("questions").add(new JSONObject(true).fluentPut("questionLibId", qid)
            .fluentPut("questionType", questionType).fluentPut("titleTxt", titleTxt).fluentPut("homeworkId", homework.getString("id")));
    }

    private JSONObject homework(String id, String groupId) {
        synchronized (homeworks) {
            for (JSONObject homework : homeworks) {
                if (homework.getString("id").equals(id) && homework.getString("groupId").equals(groupId)) {
                    return homework;
                }
            }
        }
        return null;
    }

    /** A student's own state of a homework, made on first use. */
    private static JSONObject done(JSONObject homework, String userId) {
        JSONObject done = homework.getJSONObject("done").getJSONObject(userId);
        if (done == null) {
            done = new JSONObject(true).fluentPut("answers", new JSONObject()).fluentPut("status", 1)
                .fluentPut("usedSecond", 0).fluentPut("currentNum", 0);
            homework.getJSONObject("done").put(userId, done);
        }
        return done;
    }

    private JSONObject exercise(Map<String, String> form) {
        JSONObject homework = homework(String.valueOf(form.get("homeworkId")), String.valueOf(form.get("groupId")));
        if (server.user(form) == null || homework == null) {
            return AppServer.fail(homework == null ? "作业不存在" : "用户未登录");
        }
        JSONObject done = done(homework, String.valueOf(form.get("userId")));
        JSONArray list = new JSONArray();
        for (int i = 0; i < homework.getJSONArray("questions").size(); i++) {
            JSONObject question = (JSONObject) homework.getJSONArray("questions").getJSONObject(i).clone();
            list.add(question.fluentPut("currentNum", i + 1)
                .fluentPut("answer", done.getJSONObject("answers").getString(question.getString("questionLibId"))));
        }
        return AppServer.ok().fluentPut("homework", new JSONObject(true).fluentPut("title", homework.getString("title"))
            .fluentPut("endTime", homework.get("endTime")).fluentPut("totalUsedSecond", done.get("usedSecond"))
            .fluentPut("currentQuestionNum", done.get("currentNum"))).fluentPut("homeworkQuestionList", list);
    }

    private JSONObject saveAnswer(Map<String, String> form) {
        JSONObject homework = homework(String.valueOf(form.get("wid")), String.valueOf(form.get("groupId")));
        if (server.user(form) == null || homework == null) {
            return AppServer.fail(homework == null ? "作业不存在" : "用户未登录");
        }
        JSONObject done = done(homework, String.valueOf(form.get("userId")));
        if (done.getIntValue("status") == 2) {
            return AppServer.fail("作业已提交");
        }
        done.getJSONObject("answers").put(String.valueOf(form.get("qid")), form.get("answer"));
        return AppServer.ok();
    }

    private JSONObject finished(Map<String, String> form) {
        JSONObject homework = homework(String.valueOf(form.get("wid")), String.valueOf(form.get("groupId")));
        if (server.user(form) == null || homework == null) {
            return AppServer.fail(homework == null ? "作业不存在" : "用户未登录");
        }
        JSONObject done = done(homework, String.valueOf(form.get("userId")));
        if ("2".equals(form.get("status")) && done.getJSONObject("answers").size() < homework.getJSONArray("questions").size()) {
            return AppServer.fail("完成所有题目才能提交作业！");
        }
        done.fluentPut("status", Integer.valueOf(form.get("status"))).fluentPut("usedSecond", Integer.valueOf(form.get("usedTimeStr")))
            .put("currentNum", Integer.valueOf(form.get("currentNum")));
        return AppServer.ok();
    }

    /** A student's homework as done so far (userId may be a parent's child): its state and each question's answer. */
    private JSONObject overview(Map<String, String> form) {
        JSONObject homework = homework(String.valueOf(form.get("wid")), String.valueOf(form.get("groupId")));
        if (!server.users.containsKey(String.valueOf(form.get("userId"))) || homework == null) {
            return AppServer.fail(homework == null ? "作业不存在" : "用户不存在");
        }
        JSONObject done = done(homework, String.valueOf(form.get("userId")));
        JSONArray details = new JSONArray();
        for (int i = 0; i < homework.getJSONArray("questions").size(); i++) {
            JSONObject question = (JSONObject) homework.getJSONArray("questions").getJSONObject(i).clone();
            details.add(question.fluentPut("answer", done.getJSONObject("answers").getString(question.getString("questionLibId"))));
        }
        return AppServer.ok().fluentPut("homework", new JSONObject(true).fluentPut("title", homework.getString("title"))
            .fluentPut("seeAnswerType", homework.getIntValue("seeAnswerType")))
            .fluentPut("homeworkFinished", new JSONObject(true).fluentPut("auditStatus", done.getIntValue("auditStatus"))
                .fluentPut("finishedStatus", done.getIntValue("status")).fluentPut("totalScoretr", done.getString("totalScore")))
            .fluentPut("homeworkDetailList", details);
    }

    /** The homework of the classes the student is in (the login's groupInfos), newest first. */
    private JSONObject myHomework(Map<String, String> form) {
        JSONObject user = server.users.get(String.valueOf(form.get("userId")));
        if (server.user(form) == null || user == null) {
            return AppServer.fail("用户未登录");
        }
        List<String> groups = new ArrayList<String>();
        JSONArray groupInfos = user.getJSONArray("groupInfos");
        for (int i = 0; groupInfos != null && i < groupInfos.size(); i++) {
            groups.add(groupInfos.getJSONObject(i).getString("id"));
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (homeworks) {
            for (JSONObject homework : homeworks) {
                long salt = form.get("salt") == null ? 0 : Long.parseLong(form.get("salt"));
                long created = homework.getLongValue("creationTime");
                boolean inPage = salt == 0 || ("2".equals(form.get("eventType")) ? created > salt : created < salt);
                if (groups.contains(homework.getString("groupId")) && inPage) {
                    found.add(homework);
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.getLongValue("creationTime"), a.getLongValue("creationTime")));
        JSONArray list = new JSONArray();
        for (JSONObject homework : found) {
            JSONObject done = done(homework, user.getString("userId"));
            list.add(new JSONObject(true).fluentPut("id", homework.getString("id")).fluentPut("homeworkId", homework.getString("id"))
                .fluentPut("groupId", homework.getString("groupId")).fluentPut("groupName", homework.getString("groupName"))
                .fluentPut("homeworkName", homework.getString("title")).fluentPut("teacherName", homework.getString("teacherName"))
                .fluentPut("creationTime", homework.get("creationTime")).fluentPut("teacherSrartTime", homework.get("creationTime"))
                .fluentPut("teacherEndTime", homework.get("endTime")).fluentPut("hstatus", 1).fluentPut("fstatus", done.get("status")));
        }
        return AppServer.ok().fluentPut("finishedDtos", list);
    }

    /** Adds an unsent exam of a class; scores follow with addScore. */
    public JSONObject addExam(String id, String classId, String name, String subjects) {
        JSONObject exam = new JSONObject(true).fluentPut("id", id).fluentPut("classId", classId).fluentPut("name", name)
            .fluentPut("subjects", subjects).fluentPut("creationTime", System.currentTimeMillis() + exams.size())
            .fluentPut("state", 1).fluentPut("scores", new JSONArray());
        exams.add(exam);
        return exam;
    }

    public void addScore(JSONObject exam, String userId, String name, String subjectCode, String score) {
        exam.getJSONArray("scores").add(new JSONObject(true).fluentPut("userId", userId).fluentPut("name", name)
            .fluentPut("subjectCode", subjectCode).fluentPut("score", score));
    }

    private JSONObject exam(String id) {
        synchronized (exams) {
            for (JSONObject exam : exams) {
                if (exam.getString("id").equals(id)) {
                    return exam;
                }
            }
        }
        return null;
    }

    /** Newest first; a load-more page starts after the cursor the app sends. */
    private static List<JSONObject> page(List<JSONObject> found, Map<String, String> form) {
        found.sort((a, b) -> Long.compare(b.getLongValue("creationTime"), a.getLongValue("creationTime")));
        List<JSONObject> page = new ArrayList<JSONObject>();
        boolean more = "1".equals(form.get("eventType")) && form.get("creationTimpstamp") != null
            && !"0".equals(form.get("creationTimpstamp"));
        for (JSONObject exam : found) {
            if (page.size() < PAGE && (!more || exam.getLongValue("creationTime") < Long.parseLong(form.get("creationTimpstamp")))) {
                page.add(exam);
            }
        }
        return page;
    }

    private static JSONObject examItem(JSONObject exam) {
        return new JSONObject(true).fluentPut("id", exam.getString("id")).fluentPut("classId", exam.getString("classId"))
            .fluentPut("name", exam.getString("name")).fluentPut("subjects", exam.getString("subjects"))
            .fluentPut("creationTime", exam.get("creationTime"))
            .fluentPut("sendTime", exam.containsKey("sendTime") ? exam.get("sendTime") : exam.get("creationTime"))
            .fluentPut("state", exam.getIntValue("state") == 2 ? "SEND" : "UNSEND");
    }

    private JSONArray classExams(String classId, Map<String, String> form) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (exams) {
            for (JSONObject exam : exams) {
                if (exam.getString("classId").equals(classId)) {
                    found.add(exam);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject exam : page(found, form)) {
            list.add(examItem(exam));
        }
        return list;
    }

    private JSONObject teaExamList(Map<String, String> form) {
        if (server.user(form) == null) {
            return AppServer.fail("用户未登录");
        }
        return AppServer.ok().fluentPut("examList", classExams(String.valueOf(form.get("groupId")), form));
    }

    private JSONObject send(Map<String, String> form) {
        JSONObject user = server.user(form);
        JSONObject exam = exam(String.valueOf(form.get("examId")));
        if (user == null) {
            return AppServer.fail("用户未登录");
        }
        if (exam == null || !exam.getString("classId").equals(form.get("groupId"))) {
            return AppServer.fail("考试不存在");
        }
        exam.put("state", 2);
        exam.put("sendTime", System.currentTimeMillis());
        return AppServer.ok().fluentPut("message", "发送成功").fluentPut("examList", classExams(exam.getString("classId"), form));
    }

    /** The subject's scores, highest first, ranked (equal scores share a rank). */
    private JSONObject scoreDetail(Map<String, String> form) {
        JSONObject exam = exam(String.valueOf(form.get("examId")));
        if (exam == null) {
            return AppServer.fail("考试不存在");
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object item : exam.getJSONArray("scores")) {
            if (((JSONObject) item).getString("subjectCode").equals(form.get("subjectCode"))) {
                found.add((JSONObject) item);
            }
        }
        found.sort((a, b) -> Double.compare(Double.parseDouble(b.getString("score")), Double.parseDouble(a.getString("score"))));
        JSONArray ranks = new JSONArray();
        for (int i = 0; i < found.size(); i++) {
            JSONObject score = found.get(i);
            int rank = i > 0 && score.getString("score").equals(found.get(i - 1).getString("score"))
                ? ranks.getJSONObject(i - 1).getIntValue("rank") : i + 1;
            ranks.add(new JSONObject(true).fluentPut("id", score.getString("userId")).fluentPut("name", score.getString("name"))
                .fluentPut("rank", rank).fluentPut("score", score.getString("score")));
        }
        return AppServer.ok().fluentPut("stuExamList", ranks);
    }

    /** A child's reports: the sent exams with the child's scores, one row an exam, the parent asking being its parent. */
    private JSONObject stuExamList(Map<String, String> form) {
        JSONObject parent = server.users.get(String.valueOf(form.get("parentId")));
        String childId = String.valueOf(form.get("userId"));
        if (parent == null || !isChild(parent, childId)) {
            return AppServer.fail("用户未登录");
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (exams) {
            for (JSONObject exam : exams) {
                if (exam.getIntValue("state") == 2 && !scores(exam, childId).isEmpty()) {
                    found.add(exam);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject exam : page(found, form)) {
            StringBuilder subjects = new StringBuilder();
            StringBuilder scores = new StringBuilder();
            for (JSONObject score : scores(exam, childId)) {
                subjects.append(subjects.length() == 0 ? "" : "、").append(SubjectEnum.getNameValue(score.getString("subjectCode")));
                scores.append(scores.length() == 0 ? "" : "、").append(score.getString("score"));
            }
            list.add(new JSONObject(true).fluentPut("examName", exam.getString("name"))
                .fluentPut("subjectName", subjects.toString()).fluentPut("score", scores.toString())
                .fluentPut("sendTime", exam.get("sendTime")).fluentPut("creationTime", exam.get("creationTime"))
                .fluentPut("studentName", scores(exam, childId).get(0).getString("name"))
                .fluentPut("transcriptUrl", server.url() + "/exam/transcript.htm?examId=" + exam.getString("id") + "&userId=" + childId));
        }
        return AppServer.ok().fluentPut("examList", list);
    }

    private static List<JSONObject> scores(JSONObject exam, String userId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object item : exam.getJSONArray("scores")) {
            if (((JSONObject) item).getString("userId").equals(userId)) {
                found.add((JSONObject) item);
            }
        }
        return found;
    }

    private static boolean isChild(JSONObject parent, String childId) {
        JSONArray children = parent.getJSONArray("chilList");
        for (int i = 0; children != null && i < children.size(); i++) {
            if (childId.equals(children.getJSONObject(i).getString("userId"))) {
                return true;
            }
        }
        return false;
    }
}
