package com.zaldero.dadb.standin;

import com.zaldero.dadb.comm.constants.Constants;
import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;
import com.zaldero.dadb.comm.socket.ifaces.BaseServerService;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.utils.ExceptUtil;
import com.zaldero.dadb.comm.xml.DataInfo;
import com.zaldero.dadb.comm.xml.DataSetInfo;
import com.zaldero.dadb.comm.xml.ItemInfo;
import com.zaldero.dadb.comm.xml.MessageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the middleware's status nodes and SQL servers, which are other programs and not in
 * this repository. One program plays every role on the ports of its settings (standin.properties):
 * it answers each request the client sends (versions, status and server lists, the ring, sign-in,
 * is-master, alive checks, transactions) and runs the SQL of each transaction on an H2 connection
 * of its own, committed or rolled back when the client says so.
 */
public class StandInServer extends BaseServerService {

	private static Properties settings = new Properties();

	static {
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A setting of standin.properties, or the system property of the same name. */
	public static String setting(String key) {
		return System.getProperty(key, settings.getProperty(key));
	}

	// shared by all ports: a transaction started on a status node runs its SQL on the SQL server
	private static Map<String, Connection> transactions = new ConcurrentHashMap<String, Connection>();

	private static AtomicLong sequence = new AtomicLong();

	private static AtomicLong masterAnswers = new AtomicLong();

	public static void main(String[] args) {
		StandInServer server = new StandInServer();
		for (String port : setting("PORTS").split(",")) {
			server.service(Integer.parseInt(port.trim()), null, 20, true);
		}
		System.out.println("stand-in status and SQL server listening on " + setting("PORTS"));
	}

	@Override
	public Object dealWithRecvMsg(Object msg) {
		TcpTransferInfo request = (TcpTransferInfo) msg;
		TcpTransferInfo reply = new TcpTransferInfo();
		reply.setCmdId(request.getCmdId());
		reply.setSequence(request.getSequence());
		if (request.getObject() instanceof RemoteCallInfo) {
			return runSql(request, reply);
		}
		String text = (String) request.getObject();
		if (Constants.SendType._STRING.equals(request.getCmdId())) {
			reply.setObject(answerXml(text));
		} else {
			// the reply starts with the response id of the request: 0X00000002 is answered by 1X00000002
			reply.setObject("1X" + text.substring(2, 10) + answer(text.substring(0, 10), text.substring(10)));
		}
		return reply;
	}

	String answer(String code, String body) {
		switch (code) {
		case "0X00000002":
			return "MASTER_VERSION:" + setting("MASTER_VERSION") + "&SERVER_VERSION:" + setting("SERVER_VERSION")
					+ "&SB_VERSION:" + setting("SB_VERSION") + "&SEQUENCE:" + sequence.get();
		case "0X00000024":
			return statusList();
		case "0X00000003":
			return setting("SERVERS");
		case "0X00000160":
			return ring();
		case "0X00000142":
			boolean valid = Arrays.asList(setting("USERS").split(",")).contains(body.replace('|', ':'));
			return (valid ? Constants.RetCode._SUCCESS : Constants.RetCode._FAIL) + "|" + Constants.DBOpMode.READ_WRITE;
		case "0X00000004":
			return startTranscation(body.split("\\|", -1));
		case "0X00000006":
			return setting("ROUTE");
		case "0X00000005":
			return endTranscation(body, true);
		case "0X00000010":
			return endTranscation(body, false);
		default:
			return Constants.RetCode._FAIL;
		}
	}

	/** A new transaction id ends in the rule digit the client sent, so that it routes to this node again. */
	private String startTranscation(String[] txidAndRule) {
		String txid = txidAndRule[0].isEmpty() ? "TX" + sequence.incrementAndGet() + txidAndRule[1] : txidAndRule[0];
		if (transactions.containsKey(txid)) {
			return Constants.RetCode.BUSI_CONTROL.TRANSCATION_EXIST + txid;
		}
		try {
			Connection conn = DriverManager.getConnection(setting("DB_URL"));
			conn.setAutoCommit(false);
			transactions.put(txid, conn);
			return Constants.RetCode.BUSI_CONTROL.TRANSCATION_NOT_EXIST + txid;
		} catch (Exception e) {
			return Constants.RetCode._DB_EXCEPTION + txid;
		}
	}

	private String endTranscation(String txid, boolean commit) {
		try (Connection conn = transactions.remove(txid)) {
			if (commit) {
				conn.commit();
			} else {
				conn.rollback();
			}
			return txid + "|" + Constants.RetCode._SUCCESS;
		} catch (Exception e) {
			return txid + "|" + Constants.RetCode._FAIL + "|" + e.getMessage();
		}
	}

	/**
	 * Runs the call's SQL (its className) once for each parameter list of its targetObject on the
	 * connection of its transaction; the reply holds a CachedRowSet for a query and the update
	 * count otherwise, one for each list. A failure is answered with ExceptUtil's error reply.
	 */
	@SuppressWarnings("unchecked")
	private TcpTransferInfo runSql(TcpTransferInfo request, TcpTransferInfo reply) {
		RemoteCallInfo call = (RemoteCallInfo) request.getObject();
		try (PreparedStatement ps = transactions.get(call.getTranscationId()).prepareStatement(call.getClassName())) {
			List<Object> results = new ArrayList<Object>();
			for (List<Object> parameters : (List<List<Object>>) call.getTargetObject()) {
				for (int i = 0; i < parameters.size(); i++) {
					ps.setObject(i + 1, parameters.get(i));
				}
				if (ps.execute()) {
					CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
					rows.populate(ps.getResultSet());
					results.add(rows);
				} else {
					results.add(ps.getUpdateCount());
				}
			}
			reply.setObject(results);
			return reply;
		} catch (Exception e) {
			ExceptUtil.exceptionMap.put(call.getTranscationId(), e);
			return ExceptUtil.addErspMsg(request, reply);
		}
	}

	/**
	 * Is-master is answered from the settings, naming the ports of MASTER_PORT in turn; any other command, the alive check,
	 * gets its own message back.
	 */
	private String answerXml(String xml) {
		MessageInfo request = new MessageInfo();
		request.xmlToMessage(xml);
		String command = request.getDataset("COMMON").getDatas().get(0).getItemInfo("COMMAND").getValue();
		if (!Constants.CommandId.REQ_ISMASTER_STATUS.equals(command)) {
			return xml;
		}
		MessageInfo message = new MessageInfo();
		message.putDatasetMap(request.getDataset("COMMON"));
		DataSetInfo body = new DataSetInfo("BODY");
		DataInfo data = new DataInfo();
		data.putItemMap(new ItemInfo("IS_MASTER", setting("IS_MASTER")));
		data.putItemMap(new ItemInfo("MASTER_IP", setting("MASTER_IP")));
		String[] masterPorts = setting("MASTER_PORT").split(",");
		data.putItemMap(new ItemInfo("MASTER_PORT", masterPorts[(int) (masterAnswers.getAndIncrement() % masterPorts.length)]));
		body.addToDataList(data);
		message.putDatasetMap(body);
		return message.toXml();
	}

	private String ring() {
		try (InputStream in = StandInServer.class.getResourceAsStream("/" + setting("RING"))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The ring's status nodes, CID:<cid>&NID:<nid>&IP:<ip>&PORT:<port>&NODEIDS:<ids> each, split by |. */
	private String statusList() {
		try {
			NodeList statuses = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(ring()))).getElementsByTagName("STATUS_INFO");
			List<String> records = new ArrayList<String>();
			for (int i = 0; i < statuses.getLength(); i++) {
				List<String> fields = new ArrayList<String>();
				for (Node field = statuses.item(i).getFirstChild(); field != null; field = field.getNextSibling()) {
					if (field instanceof Element) {
						fields.add(field.getNodeName() + ":" + field.getTextContent());
					}
				}
				records.add(String.join("&", fields));
			}
			return String.join("|", records);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
