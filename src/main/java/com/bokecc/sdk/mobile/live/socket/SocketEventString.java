/*
 * Holds the socket.io event names as string constants shared by the socket handlers, for both on()
 * registration and emit(). Some names carry traffic in both directions: CHAT_MESSAGE and
 * PRIVATE_CHAT are both listened on and emitted. Others have separate reply names, such as
 * START_ROLLCALL with ANSWER_ROLLCALL and START_VOTE with REPLY_VOTE. The string values must match
 * the server's event names exactly. Renaming a constant is safe, but changing its value changes
 * the event that is sent or heard.
 */
package com.bokecc.sdk.mobile.live.socket;

/**
 * Socket事件名
 * 
 */
public class SocketEventString {

	/**
	 * Registered by registPublicChatMessageListener and emitted by both public send methods, so
	 * incoming and outgoing public chat share this name.
	 */
	public static final String CHAT_MESSAGE = "chat_message"; // 聊天事件

	/**
	 * The constant's name and its value differ; handlers use the constant, and the value is what
	 * travels on the socket.
	 */
	public static final String CHAT_MESSAGE_STATUS_MANAGER = "chat_log_manage"; // 聊天事件状态变更事件

	public static final String CUSTOM_MESSAGE = "custom_message"; // 自定义事件

	public static final String SILENCE_USER_CHAT_MESSAGE = "silence_user_chat_message"; // 自己被禁止用户发送的聊天内容

	/**
	 * Used both to receive private messages and, in sendPrivateChatMsg, to send them.
	 */
	public static final String PRIVATE_CHAT = "private_chat"; // 私有聊天事件

	public static final String PRIVATE_CHAT_SELF = "private_chat_self"; // 自己发送私聊消息

	public static final String BAN_CHAT = "ban_chat"; // 禁言

	public static final String UNBAN_CHAT = "unban_chat"; // 解除禁言

	/**
	 * Its handler forwards only "viewerId" and ignores payloads that lack it.
	 */
	public static final String BAN_DELETE_CHAT = "ban_delete_chat"; // 封禁+删除



	public static final String ROOM_USER_COUNT = "room_user_count"; // 房间内在线人
																	// 呼吸心跳包
	public static final String ROOM_TEACHER = "room_teachers";

	public static final String DRAW = "draw"; // 画笔事件

	public static final String PAGE_CHANGE = "page_change"; // 翻页动画

	public static final String ANIMATION_CHANGE = "animation_change"; // 切换动画

	public static final String AUTHORIZED = "authorized"; // 进入直播间时候返回结果

	public static final String PUBLISH_QUESTION = "publish_question"; // 问答

	public static final String QUESTION = "question";

	public static final String ANSWER = "answer";

	public static final String PUBLISH_STREAM = "publish_stream"; // 开始直播

	public static final String END_STREAM = "end_stream"; // 结束直播

	public static final String INFORMATION = "information";

	public static final String NOTIFICATION = "notification";

	public static final String KICK_OUT = "kick_out";

	public static final String ROOM_SETTING = "room_setting";

	public static final String ACCEPT_SPEAK = "accept_speak";

	public static final String SPEAK_PEER_LIST = "speak_peer_list";

	public static final String SPEAK_MESSAGE = "speak_message";

	// 断开语音通道【学生端】
	public static final String SPEAK_DISCONNECT = "speak_disconnect";

	// 断开指定学生的语音通道【老师端】
	public static final String SPEAK_DISCONNECT_THIRD_PART = "speak_disconnect_third_party";

	public static final String BAN_STREAM = "ban_stream"; // 禁播

	public static final String UNBAN_STREAM = "unban_stream"; // 禁播解除

	public static final String ANNOUNCEMENT = "announcement"; // 公告

	public static final String BROADCAST_MSG = "broadcast_msg"; // 广播消息

	public static final String BROADCAST_ACTION = "broadcast_action";

	public static final String CHANGE_NICKNAME = "change_nickname"; // 更改用户昵称

	/**
	 * Its handler stores rollcallId and publisherId, which ANSWER_ROLLCALL replies then carry
	 * back.
	 */
	public static final String START_ROLLCALL = "start_rollcall";

	public static final String ANSWER_ROLLCALL = "answer_rollcall";

	public static final String START_LOTTERY = "start_lottery";

	/**
	 * Its payload also carries remainNum, which can re-announce a lottery through onStartLottery.
	 */
	public static final String WIN_LOTTERY = "win_lottery";

	public static final String STOP_LOTTERY = "stop_lottery";

	/**
	 * Its handler stores voteId and publisherId, which REPLY_VOTE replies then carry back.
	 */
	public static final String START_VOTE = "start_vote";

	/**
	 * Emitted by both sendVoteResult overloads; only the type of "voteOption" differs between
	 * them.
	 */
	public static final String REPLY_VOTE = "reply_vote";

	/**
	 * Its handler ignores the payload and leaves the stored vote ids set.
	 */
	public static final String STOP_VOTE = "stop_vote";

	public static final String VOTE_RESULT = "vote_result"; // 投票结果

	/**
	 * Its handler forwards viewerId, viewerName and the "type" field.
	 */
	public static final String PRIZE_SEND = "prize_send";

	public static final String QUESTIONNAIRE_PUBLISH = "questionnaire_publish"; // 推送站内问卷

	public static final String QUESTIONNAIRE_PUBLISH_STOP = "questionnaire_publish_stop"; // 结束问卷

	public static final String EXTERANL_QUESTIONNAIRE_PUBLISH = "external_questionnaire_publish"; // 推送外链问卷

	public static final String QUESTIONNAIRE_PUBLISH_STATIS = "questionnaire_publish_statis"; // 问卷统计数据

	public static final String PRACTICE_PUBLISH = "practice_publish";

	public static final String PRACTICE_STOP = "practice_stop";

	public static final String PRACTICE_CLOSE = "practice_close";

	public static final String SWITCH_SOURCE = "switch_source";

	public static final String START_PUNCH = "start_punch"; // 随堂签到活动

	public static final String STOP_PUNCH = "stop_punch";

}
