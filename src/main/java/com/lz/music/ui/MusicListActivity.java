/*
 * Shows a list of songs, either built from one of two fixed in-app tables or fetched page by page
 * from a chart query, and lets the user play a song or pick an option on it. onCreate reads the
 * list type, chart code and chart name from the launching intent, then init wires up the player
 * panel, the scroll listener and the player listener before starting the first load. A local load,
 * or a chart fetch that gets a non-null response, ends by posting MESSAGE_SHOW_MUSIC to mHandler.
 * Its showMusicList creates the adapter on the first non-empty batch and passes each batch to it.
 * Scrolling to the bottom raises mPage and fetches the next page, until the end of the chart is
 * reported.
 */
package com.lz.music.ui;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.lz.music.R;
import com.lz.music.mock.MyMusicInfo;
import com.lz.music.player.MusicPlayer;
import com.lz.music.player.PlayerResponser;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends ListActivity {

	/**
	 * Intent extra names read in onCreate: the chart code is passed to the query and to the
	 * player, the chart name becomes the title, and the type picks local or chart mode.
	 */
	public static final String KEY_CODE = "key_code";
	public static final String KEY_NAME = "key_name";
	public static final String KEY_TYPE = "key_type";

	/**
	 * Values for KEY_TYPE; when the extra is missing, onCreate falls back to TYPE_ONLINE_MUSIC.
	 */
	public static final int TYPE_LOCAL_MUSIC = 0;
	public static final int TYPE_ONLINE_MUSIC = 1;
	/**
	 * Each row holds four strings, which getMusicList uses in this order as song name, singer
	 * name, vibrate id and music id. init picks this table when the position resource is 0 or
	 * fails to parse.
	 */
	private static final String[][] XINGZHE_LOCAL_MUSIC_ARRAY = new String[][]{
			new String[]{"\u6df7\u4e71\u98ce\u66b4", "\u51af\u597d", "600902000009085132", "600902000009085133"},
			new String[]{"\u575a\u5f3a\u4f34\u4f60\u5de6\u53f3", "\u51af\u597d", "600902000009085136", "600902000009085137"},
			new String[]{"\u4e45\u8fdc\u7684\u76f8\u601d", "\u51af\u597d", "600902000009085140", "600902000009085141"},
			new String[]{"\u5343\u5e74\u7684\u5b88\u5019", "\u51af\u597d", "600902000009085148", "600902000009085149"},
			new String[]{"\u65f6\u95f4\u7684\u8f68\u8ff9", "\u51af\u597d", "600902000009085152", "600902000009085153"},
			new String[]{"\u6211\u4e0d\u8981\u88ab\u629b\u5f03", "\u51af\u597d", "600902000009085160", "600902000009085161"},
			new String[]{"\u753b\u7b14", "\u97e9\u5e78\u752b", "600902000009099040", "600902000009099041"},
			new String[]{"\u753b\u4e2d\u7684\u4f60\u6211", "\u97e9\u5e78\u752b", "600902000009099044", "600902000009099045"},
			new String[]{"\u56de\u60f3\u5531\u8fc7\u7684\u6b4c", "\u97e9\u5e78\u752b", "600902000009099048", "600902000009099049"},
			new String[]{"\u5bc2\u5bde\u4e3a\u4f0d", "\u97e9\u5e78\u752b", "600902000009099052", "600902000009099053"},
			new String[]{"\u4e3e\u676f\u9080\u5bc2\u5bde", "\u97e9\u5e78\u752b", "600902000009099056", "600902000009099057"},
			new String[]{"\u82e6\u95f7\u5728\u5fc3\u91cc", "\u97e9\u5e78\u752b", "600902000009099060", "600902000009099061"},
			new String[]{"\u6765\u6211\u7684\u8eab\u8fb9", "\u97e9\u5e78\u752b", "600902000009099064", "600902000009099065"},
			new String[]{"\u6d6a\u82b1", "\u97e9\u5e78\u752b", "600902000009099068", "600902000009099069"},
			new String[]{"\u4e50\u5728\u900d\u9065", "\u97e9\u5e78\u752b", "600902000009099076", "600902000009099077"},
			new String[]{"\u79bb\u5f00\u6211\u7684\u4e16\u754c", "\u97e9\u5e78\u752b", "600902000009099072", "600902000009099073"},
			new String[]{"\u68a6\u4e00\u6837\u7684\u84dd\u5929", "\u97e9\u5e78\u752b", "600902000009099080", "600902000009099081"},
			new String[]{"\u8ff7\u5316", "\u97e9\u5e78\u752b", "600902000009099084", "600902000009099085"},
			new String[]{"\u8ff7\u5931\u4e86\u65b9\u5411", "\u97e9\u5e78\u752b", "600902000009099088", "600902000009099089"},
			new String[]{"\u4f60\u7684\u6c14\u5473", "\u97e9\u5e78\u752b", "600902000009099092", "600902000009099093"},
			new String[]{"\u6f5c\u53f0\u8bcd", "\u97e9\u5e78\u752b", "600902000009099100", "600902000009099101"},
			new String[]{"\u8ba9\u6211\u5145\u6ee1\u529b\u91cf", "\u97e9\u5e78\u752b", "600902000009099104", "600902000009099105"},
			new String[]{"\u4eba\u751f", "\u97e9\u5e78\u752b", "600902000009099112", "600902000009099113"},
			new String[]{"\u5931\u5206", "\u97e9\u5e78\u752b", "600902000009099108", "600902000009099109"},
			new String[]{"\u5931\u843d\u7684\u5fc3\u6249", "\u97e9\u5e78\u752b", "600902000009099116", "600902000009099117"},
			new String[]{"\u542c\u6b4c", "\u97e9\u5e78\u752b", "600902000009099120", "600902000009099121"},
			new String[]{"\u5b8c\u7f8e\u7684\u4e0d\u5b8c\u7f8e", "\u97e9\u5e78\u752b", "600902000009099128", "600902000009099129"},
			new String[]{"\u5b8c\u5168\u6df9\u6ca1", "\u97e9\u5e78\u752b", "600902000009099132", "600902000009099133"},
			new String[]{"\u73a9\u4e16\u4e4b\u7ae5", "\u97e9\u5e78\u752b", "600902000009099140", "600902000009099141"},
			new String[]{"\u5fd8\u4e86\u5b58\u5728", "\u97e9\u5e78\u752b", "600902000009099144", "600902000009099145"},
			new String[]{"\u5fd8\u671f", "\u97e9\u5e78\u752b", "600902000009099148", "600902000009099149"},
			new String[]{"\u5fd8\u5374", "\u97e9\u5e78\u752b", "600902000009099152", "600902000009099153"},
			new String[]{"\u5fae\u7b11\u98d8\u6563", "\u97e9\u5e78\u752b", "600902000009099156", "600902000009099157"},
			new String[]{"\u6211\u7684\u57ce\u5821", "\u97e9\u5e78\u752b", "600902000009099164", "600902000009099165"},
			new String[]{"\u6211\u4f1a\u5728\u8fd9\u91cc\u7b49\u5f85\u4f60", "\u97e9\u5e78\u752b", "600902000009056797", "600902000009056798"},
			new String[]{"\u65e0\u8c13\u7684\u7efd\u653e", "\u97e9\u5e78\u752b", "600902000009056805", "600902000009056806"},
			new String[]{"\u6d17\u900f\u6211\u7684\u5fc3", "\u97e9\u5e78\u752b", "600902000009056809", "600902000009056810"},
			new String[]{"\u76f8\u9694\u4ea6\u662f\u68a6", "\u97e9\u5e78\u752b", "600902000009056813", "600902000009056814"},
			new String[]{"\u7384\u673a", "\u97e9\u5e78\u752b", "600902000009056821", "600902000009056822"},
			new String[]{"\u7591\u95ee\u53e5", "\u97e9\u5e78\u752b", "600902000009056825", "600902000009056826"},
			new String[]{"\u97f3\u4e50\u7684\u7fc5\u8180", "\u97e9\u5e78\u752b", "600902000009056829", "600902000009056830"},
			new String[]{"\u613f\u4f60\u6765\u966a", "\u97e9\u5e78\u752b", "600902000009056833", "600902000009056834"},
			new String[]{"\u91cd\u9022\u65f6\u5019", "\u97e9\u5e78\u752b", "600902000009056841", "600902000009056842"},
			new String[]{"\u5986\u5bb9", "\u97e9\u5e78\u752b", "600902000009056837", "600902000009056838"},
			new String[]{"\u81ea\u6211", "\u97e9\u5e78\u752b", "600902000009056845", "600902000009056846"},
			new String[]{"\u8d70\u8fc7\u5f7c\u6b64\u7684\u5fc3\u7075", "\u97e9\u5e78\u752b", "600902000009056849", "600902000009056850"},
			new String[]{"\u6700\u5f00\u59cb\u7684\u68a6\u60f3", "\u97e9\u5e78\u752b", "600902000009056853", "600902000009056854"},
			new String[]{"\u5f80\u5f80\u4e0d\u77e5\u53bb\u5411", "\u5218\u8d85\u6d0b", "600902000009085180", "600902000009085181"},
			new String[]{"\u6e29\u6696\u4e86\u4f60\u6211", "\u5218\u8d85\u6d0b", "600902000009085184", "600902000009085185"},
			new String[]{"\u5411\u5f80\u5929\u7a7a", "\u5218\u8d85\u6d0b", "600902000009085196", "600902000009085197"},
			new String[]{"\u5e78\u798f\u548c\u5feb\u4e50", "\u5218\u8d85\u6d0b", "600902000009085204", "600902000009085205"},
			new String[]{"\u4ef0\u671b\u7684\u90a3\u7247\u5929", "\u5218\u8d85\u6d0b", "600902000009085216", "600902000009085217"},
			new String[]{"\u4e0e\u5bc2\u5bde\u76f8\u5904", "\u5218\u8d85\u6d0b", "600902000009085212", "600902000009085213"},
			new String[]{"\u8fdc\u79bb\u5c18\u56a3", "\u5218\u8d85\u6d0b", "600902000009085220", "600902000009085221"},
			new String[]{"\u8d70\u5728\u5355\u884c\u9053", "\u5218\u8d85\u6d0b", "600902000009099036", "600902000009099037"},
			new String[]{"\u649e\u51fb\u6211\u7684\u5fc3", "\u725f\u78ca", "600902000009085100", "600902000009085101"},
			new String[]{"\u8ffd\u8d76\u6211\u7684\u68a6", "\u725f\u78ca", "600902000009085104", "600902000009085105"},
			new String[]{"\u6700\u521d\u7684\u7406\u7531", "\u725f\u78ca", "600902000009085108", "600902000009085109"},
			new String[]{"\u6700\u6d6a\u6f2b\u7684\u4e8b\u60c5", "\u725f\u78ca", "600902000009085112", "600902000009085113"},
			new String[]{"\u6700\u7f8e\u7684\u795d\u613f", "\u725f\u78ca", "600902000009085116", "600902000009085117"},
			new String[]{"\u5fd8\u4e86\u6211\u597d\u5417", "\u725f\u78ca", "600902000009085120", "600902000009085121"},
			new String[]{"\u5fc3\u4e2d\u7684\u5988\u5988", "\u725f\u78ca", "600902000009085124", "600902000009085125"},
			new String[]{"\u4e00\u76f4\u5728\u7b49\u5f85", "\u725f\u78ca", "600902000009085128", "600902000009085129"}
	};
	/**
	 * Same four-column row layout as the table above; init picks this table when the position
	 * resource parses to 1.
	 */
	private static final String[][] FENGXING_LOCAL_MUSIC_ARRAY = new String[][]{
			new String[]{"\u70b9\u70b9\u8513\u5ef6", "\u91d1\u5347\u5ef6", "600902000007921202", "600902000007921203"},
			new String[]{"\u75f4\u5fc3\u968f\u98ce\u6563", "\u91d1\u5347\u5ef6", "600902000007921206", "600902000007921207"},
			new String[]{"\u4e09\u4e2a\u4eba\u7684\u60c5\u6b4c", "\u91d1\u5347\u5ef6", "600902000007921210", "600902000007921211"},
			new String[]{"\u6211\u4e00\u5b9a\u4f1a\u613f\u610f", "\u91d1\u5347\u5ef6", "600902000007921214", "600902000007921215"},
			new String[]{"\u5206\u5f97\u592a\u6e05\u695a", "\u91d1\u5347\u5ef6", "600902000007921218", "600902000007921219"},
			new String[]{"\u95ed\u773c\u4e0d\u80fd\u6108\u5408", "\u9648\u4f0a\u8f69", "600902000007921222", "600902000007921223"},
			new String[]{"\u627f\u8bfa\u6ca1\u628a\u63e1", "\u9648\u4f0a\u8f69", "600902000007921226", "600902000007921227"},
			new String[]{"\u4e0d\u5408\u62cd", "\u9648\u4f0a\u8f69", "600902000007921230", "600902000007921231"},
			new String[]{"\u4e0d\u518d\u4e3a\u4f60\u5fe7\u6101", "\u9648\u4f0a\u8f69", "600902000007921234", "600902000007921235"},
			new String[]{"\u5206\u5f00\u4e0d\u7edd\u671b", "\u9648\u4f0a\u8f69", "600902000007921238", "600902000007921239"},
			new String[]{"\u5409\u4ed6\u7684\u6000\u62b1", "\u7fdf\u7fbd\u4f73", "600902000007921242", "600902000007921243"},
			new String[]{"\u513f\u65f6\u7684\u56de\u5fc6", "\u7fdf\u7fbd\u4f73", "600902000007921246", "600902000007921247"},
			new String[]{"\u76f8\u601d\u4e4b\u6b4c", "\u7fdf\u7fbd\u4f73", "600902000007921250", "600902000007921251"},
			new String[]{"\u4e0d\u8981\u518d\u56de\u6765", "\u7fdf\u7fbd\u4f73", "600902000007921254", "600902000007921255"},
			new String[]{"\u5b69\u5b50\u4e00\u6837\u53d1\u5446", "\u7fdf\u7fbd\u4f73", "600902000007921258", "600902000007921259"},
			new String[]{"\u8d56\u5e8a\u8fdb\u884c\u66f2", "\u7fdf\u7fbd\u4f73", "600902000007921262", "600902000007921263"},
			new String[]{"\u8c01\u80fd\u7ed9\u6211\u56de\u7b54", "\u7fdf\u7fbd\u4f73", "600902000007921266", "600902000007921267"},
			new String[]{"\u9f13\u8d77\u52c7\u6c14", "\u7fdf\u7fbd\u4f73", "600902000007921270", "600902000007921271"},
			new String[]{"\u5b88\u5728\u6625\u98ce\u91cc", "\u7fdf\u7fbd\u4f73", "600902000007921274", "600902000007921275"},
			new String[]{"\u53e4\u97f5\u604b\u66f2", "\u7fdf\u7fbd\u4f73", "600902000007921278", "600902000007921279"},
			new String[]{"\u662f\u5426\u4e00\u6837", "\u675c\u6587\u4f73", "600902000007921642", "600902000007921643"},
			new String[]{"\u5e0c\u671b\u6709\u4eba\u61c2", "\u675c\u6587\u4f73", "600902000007921646", "600902000007921647"},
			new String[]{"\u662f\u8c01\u7684\u77ed\u4fe1", "\u675c\u6587\u4f73", "600902000007921650", "600902000007921651"},
			new String[]{"\u65f6\u81f3\u4eca\u65e5", "\u675c\u6587\u4f73", "600907000000283905", "600907000000283906"},
			new String[]{"\u591a\u4e45\u6ca1\u4e3a\u4f60\u6f14\u594f", "\u675c\u6587\u4f73", "600907000000283909", "600907000000283910"},
			new String[]{"\u6ca1\u4f24\u5bb3\u7684\u7231\u60c5", "\u91d1\u5347\u5ef6", "600907000000283913", "600907000000283914"},
			new String[]{"\u4f60\u4eec\u8981\u5e78\u798f", "\u91d1\u5347\u5ef6", "600907000000283917", "600907000000283918"},
			new String[]{"\u5973\u4eba\u591a\u4e0d\u5bb9\u6613", "\u91d1\u5347\u5ef6", "600902000007921654", "600902000007921655"},
			new String[]{"\u60c5\u96be\u81ea\u7981", "\u91d1\u5347\u5ef6", "600902000007921658", "600902000007921659"},
			new String[]{"\u6211\u4eec\u7684\u604b\u66f2", "\u91d1\u5347\u5ef6", "600902000007921662", "600902000007921663"},
			new String[]{"\u5fc3\u7684\u5f26", "\u91d1\u5347\u5ef6", "600902000007921666", "600902000007921667"},
			new String[]{"\u7efd\u653e\u7684\u56de\u5fc6", "\u91d1\u5347\u5ef6", "600902000007921670", "600902000007921671"},
			new String[]{"\u5bc2\u5bde\u591c\u91cc\u843d\u6cea", "\u9648\u4f0a\u8f69", "600902000007921674", "600902000007921675"},
			new String[]{"\u5bc2\u5bde\u6ecb\u5473", "\u9648\u4f0a\u8f69", "600902000007921678", "600902000007921679"},
			new String[]{"\u7231\u4e0d\u662f\u79cd\u5360\u6709", "\u9648\u4f0a\u8f69", "600902000007921682", "600902000007921683"},
			new String[]{"\u4f60\u4f4f\u5728\u6211\u5fc3\u4e2d\u9c9c\u82b1\u76db\u5f00\u7684\u5730\u65b9", "\u7fdf\u7fbd\u4f73", "600902000007921686", "600902000007921687"},
			new String[]{"\u5979\u7684\u68a6", "\u738b\u660e", "600902000007921690", "600902000007921691"},
			new String[]{"\u9ece\u660e\u7684\u5c4b\u9876", "\u738b\u660e", "600902000007921694", "600902000007921695"},
			new String[]{"\u6df1\u79cb\u7684\u6478\u6837", "\u738b\u660e", "600902000007921698", "600902000007921699"},
			new String[]{"\u65f6\u5149\u5982\u68ad", "\u738b\u660e", "600902000007921702", "600902000007921703"},
			new String[]{"\u90a3\u9053\u57ce\u95e8(\u5415\u5267)", "\u51af\u6625\u8f89", "600902000009577074", "600902000009577075"},
			new String[]{"\u8c01\u8bf4\u5ab3\u5987\u597d(\u5415\u5267)", "\u51af\u6625\u8f89", "600902000009577078", "600902000009577079"},
			new String[]{"\u6211\u4e0e\u4f60\u75db\u8bc9\u8877\u80a0(\u664b\u5267)", "\u65b9\u5efa", "600902000009577082", "600902000009577083"},
			new String[]{"\u5a01\u9707\u534e\u5937(\u664b\u5267)", "\u65b9\u5efa", "600902000009577086", "600902000009577087"},
			new String[]{"\u7235\u7984\u5b98\u9ad8(\u4eac\u5267)", "\u4e8e\u5bcc\u519b", "600902000009577090", "600902000009577091"},
			new String[]{"\u662f\u975e\u96be\u8fa8(\u4eac\u5267)", "\u4e8e\u5bcc\u519b", "600902000009577094", "600902000009577095"},
			new String[]{"\u65e9\u65e9\u56de\u5934(\u4eac\u5267)", "\u4e8e\u5bcc\u519b", "600902000009577098", "600902000009577099"},
			new String[]{"\u6539\u5b66\u597d\u4eba(\u4eac\u5267)", "\u4e8e\u5bcc\u519b", "600902000009577102", "600902000009577103"},
			new String[]{"\u53d7\u82e6\u4eb2\u5a18(\u4eac\u5267)", "\u7c73\u60e0\u8339", "600902000009577106", "600902000009577107"},
			new String[]{"\u4e0d\u5b5d\u7684\u513f\u554a(\u4eac\u5267)", "\u7c73\u60e0\u8339", "600902000009577110", "600902000009577111"}
	};
	/**
	 * The only message mHandler acts on; it makes showMusicList run on the UI thread.
	 */
	private static final int MESSAGE_SHOW_MUSIC = 0;
	/**
	 * Table chosen in init; getMusicList reads it only for TYPE_LOCAL_MUSIC.
	 */
	private String[][] mLocalMusicArray;
	private TextView mInfo;
	private TextView mTitle;
	/**
	 * Latest batch only: the whole local table, or just the most recent chart page. Each load
	 * replaces it before it is handed to the adapter.
	 */
	private List<MusicInfo> mMusicList;
	private MusicListAdapter mAdapter;
	private LinearLayout mFooter;
	private MusicPlayerPanel mPlayerPanel;
	private PlayerResponser mPlayerResponser;
	private MusicOption mOption;
	/**
	 * Page number sent to the chart query, starting at 1. The scroll listener raises it, and
	 * rollbackPage lowers it when a page yields nothing.
	 */
	private int mPage = 1;
	private int mType = TYPE_ONLINE_MUSIC;
	private String mChartCode;
	private String mChartName;
	/**
	 * Once true, no further pages are requested and the footer is removed. Local lists set it up
	 * front; chart lists set it when the service reports the end.
	 */
	private boolean mHasNotMoreData;
	/**
	 * Written by the worker thread and the UI thread and read by the scroll listener, hence
	 * volatile. It is true while a chart fetch is pending, so scrolling cannot start a second one.
	 */
	private volatile boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list);
		mType = getIntent().getIntExtra(KEY_TYPE, TYPE_ONLINE_MUSIC);
		mChartCode = getIntent().getStringExtra(KEY_CODE);
		mChartName = getIntent().getStringExtra(KEY_NAME);
		// init must come after setContentView because it looks up views from that layout, and
		// after the extras are read because it uses mChartName, mType and mChartCode.
		init();
	}

	private void init() {
		mInfo = findViewById(R.id.empty_view);
		mTitle = findViewById(R.id.tv_chart_name);

		mTitle.setText(mChartName);
		mPlayerPanel = findViewById(R.id.player_panel);
		// The panel starts out showing the shared player's current song.
		mPlayerPanel.updatePlayer(MusicPlayer.getInstance().getCurrentMusic());

		mOption = new MusicOption(this);
		// The responser passes player events to the panel. It is registered here and unregistered
		// in onDestroy, so the singleton player stops calling into this screen once it is
		// destroyed.
		mPlayerResponser = new PlayerResponser(mPlayerPanel);
		getListView().setOnScrollListener(mOnScrollListener);
		MusicPlayer.getInstance().addMusicPlayerListener(mPlayerResponser);

		// selects which built-in local list is shown
		int position = 0;
		try {
			// Example: a resource value of "1" selects FENGXING_LOCAL_MUSIC_ARRAY. A non-numeric
			// value throws, the exception is swallowed, and position stays 0.
			position = Integer.parseInt(getString(R.string.cp_music_position));
		} catch (Exception e) {

		}
		if(0 == position){
			mLocalMusicArray = XINGZHE_LOCAL_MUSIC_ARRAY;
		}else if(1 == position){
			mLocalMusicArray = FENGXING_LOCAL_MUSIC_ARRAY;
		}

		// Loading comes last because the local branch reads mLocalMusicArray and the chart branch
		// relies on the scroll listener already being set.
		getMusicList();
	}

	@SuppressLint("InflateParams")
	private void initFooterView() {
		mFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		// The footer is added as a non-selectable item, so taps on it do not reach
		// onListItemClick. It still counts in getCount, which the scroll listener's bottom check
		// relies on.
		getListView().addFooterView(mFooter, null, false);

	}

	private void getMusicList() {
		// Local branch: runs synchronously on the UI thread, marks the list complete so paging
		// never starts, and copies every table row into a MyMusicInfo.
		if (mType == TYPE_LOCAL_MUSIC) {
			mHasNotMoreData = true;
			mMusicList = new ArrayList<MusicInfo>();
			for (int i = 0; i < mLocalMusicArray.length; ++i) {
				MyMusicInfo info = new MyMusicInfo();
				info.setSongName(mLocalMusicArray[i][0]);
				info.setSingerName(mLocalMusicArray[i][1]);
				info.setVibrateId(mLocalMusicArray[i][2]);
				info.setMusicId(mLocalMusicArray[i][3]);
				mMusicList.add(info);
			}
			// Display still goes through mHandler, so showMusicList runs on a later pass of the UI
			// message loop, after init has returned.
			mHandler.sendEmptyMessage(MESSAGE_SHOW_MUSIC);
			return;
		}
		// The chart query runs on a worker thread and asks for 30 songs per page; its result
		// reaches the UI only through mHandler. Until then no other fetch starts.
		mLoading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread. The fields it sets (mMusicList, mHasNotMoreData,
				// mPage) are read later by showMusicList and the scroll listener on the UI thread.
				MusicListRsp list = MusicQueryInterface.getMusicsByChartId(MusicListActivity.this,
						mChartCode, mPage, 30);
				if (list != null) {
					mMusicList = list.getMusics();
					// result code 300002 means there are no further pages
					if (list.getResCode().equals("300002")) {
						// Example: a scroll raises mPage from 2 to 3 and the response carries this
						// code. mPage drops back to 2 and paging stops, yet any songs returned
						// with the response are still passed on for display.
						mHasNotMoreData = true;
						rollbackPage();
					} else {
						// An empty page without the end code also steps mPage back, so the next
						// scroll trigger asks for that same page again.
						if (mMusicList == null || mMusicList.size() == 0) {
							rollbackPage();
						}
					}
					mHandler.sendEmptyMessage(MESSAGE_SHOW_MUSIC);
				} else {
					// With no response nothing is posted, so mLoading has to be cleared here;
					// otherwise no later scroll could start a fetch. The page is stepped back so
					// the retry requests the same page.
					rollbackPage();
					mLoading = false;
				}
			}
		}).start();
	}

	/**
	 * Undoes one increment of mPage, clamped at 0: from 1 it goes to 0, and from 0 it stays 0.
	 */
	private void rollbackPage() {
		mPage--;
		if (mPage < 0) {
			mPage = 0;
		}
	}

	private void showMusicList() {
		// Cleared on the UI thread once the batch arrives, which lets the scroll listener start
		// the next fetch.
		mLoading = false;
		if (mHasNotMoreData) {
			getListView().removeFooterView(mFooter);
		}
		// A null or empty batch leaves the existing rows and the empty-view text as they are.
		if (mMusicList != null && mMusicList.size() > 0) {
			// The adapter and footer are created only for the first non-empty batch. The adapter
			// gets mode 2 for local lists and 0 for chart lists, and the footer is attached just
			// before setListAdapter.
			if (mAdapter == null) {
				mAdapter = new MusicListAdapter(this, mType == TYPE_LOCAL_MUSIC ? 2 : 0);
				mAdapter.setOnMusicOptionSelectListener(mListener);
				initFooterView();
				setListAdapter(mAdapter);
			}
			mInfo.setVisibility(View.GONE);
			// Every batch, including later chart pages, goes to addMusicList on the same adapter
			// instance.
			mAdapter.addMusicList(mMusicList);
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires on any scroll-state change while the last row is visible. getCount includes
			// the footer, so the footer has to be reached. Each trigger raises mPage and starts a
			// new fetch, unless one is still under way.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && !mHasNotMoreData && !mLoading) {
				mPage++;
				getMusicList();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Removes the footer on every scroll callback once the end is known. This also drops
			// the footer added for local lists, since their mHasNotMoreData is set from the start.
			if (mHasNotMoreData) {
				getListView().removeFooterView(mFooter);
			}
		}
	};

	/**
	 * Created as an activity field on the UI thread, so the no-argument constructor binds it to
	 * that thread's looper. The worker thread posts here to get back onto the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SHOW_MUSIC:
					showMusicList();
					break;

			}
		}

	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The player receives the adapter's full list under this chart code before playback
		// starts, so the clicked position indexes into the same list the player holds. The cast
		// holds for rows; the footer is non-selectable and is not clicked here.
		MusicPlayer.getInstance().setChartMusicList(mChartCode, mAdapter.getMusicList());
		((MusicItem) v).playMusic(position);
	}

	private MusicItem.OnMusicOptionSelectListener mListener = new MusicItem.OnMusicOptionSelectListener() {

		@Override
		public void onMusicOptionSelect(MusicInfo music, int position) {
			// The option object keeps the chosen song, so setMusicInfo must come before doOption,
			// which acts on the selected option position.
			mOption.setMusicInfo(music);
			mOption.doOption(position);
		}
	};

	public void onClickBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in init.
		MusicPlayer.getInstance().removeMusicPlayerListener(mPlayerResponser);
	}
}
