/*
 * Stand-in for the app's server, http://<domain>/api/apps.php, which cannot be had: a small HTTP
 * gateway over the MariaDB database of stubs/schema.sql and stubs/procedures.sql. It answers every
 * GET with status 200 and one non-empty line, as ../shared/protocol.md describes the app's reader.
 *
 *   -1  runs the Base64 `query` (a CALL) and answers <all_info><info>..</info></all_info> with the
 *       columns of the Base64 `header`
 *   -2  runs the Base64 `query` and answers the procedure's own reply value
 *   -3, -4, -7  call usp_change_pass_pin, usp_execute_reseller_android and
 *       usp_execute_request_level<level> with the URL's values as parameters
 *   -5, -6  call usp_login_android and usp_pin_android and answer the login's 20 and the PIN's 15
 *       fields
 *
 * Choices where the protocol says "unknown": `secret` and `key` are not checked; the login's `user`
 * is the name's character codes followed by "-<id>", `pass` the password's character codes; its
 * `domain` is the Host that the app called. The database user has EXECUTE rights only, so a query
 * that is not a CALL of a stored procedure is refused by the database.
 *
 * Settings (environment): GATEWAY_HOST (127.0.0.1), GATEWAY_PORT (8089), DB_URL
 * (jdbc:mariadb://127.0.0.1:3306/dravenix), DB_USER (dravenix), DB_PASSWORD (dravenix).
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Gateway {
    static final String LOGIN = "exep id domain user pass pin mac credit p_id balance reseller access session today lst_week lst_month auto_limit pin_mobile pin_bank com_name";
    static final String PIN = "exep pin service prefix type rate comm charge min_amount max_amount min_length max_length requr_pin nid name";

    public static void main(String[] args) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(env("GATEWAY_PORT", "8089")), 50,
                InetAddress.getByName(env("GATEWAY_HOST", "127.0.0.1")))) {
            while (true) {
                Socket client = server.accept();
                pool.execute(() -> handle(client));
            }
        }
    }

    static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * One HTTP request a connection. The request line is read as it comes: the app sends raw
     * characters such as '|' that a strict URI parser refuses.
     */
    static void handle(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null)
                return;
            String[] request = line.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                if (line.indexOf(':') > 0)
                    headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
            String target = request.length > 1 ? request[1] : "";
            String reply;
            try (Connection db = DriverManager.getConnection(env("DB_URL", "jdbc:mariadb://127.0.0.1:3306/dravenix"),
                    env("DB_USER", "dravenix"), env("DB_PASSWORD", "dravenix"))) {
                reply = answer(params(target.contains("?") ? target.substring(target.indexOf('?') + 1) : ""), headers,
                        socket.getInetAddress().getHostAddress(), db);
            } catch (Exception e) {
                reply = "Server error: " + e.getMessage();
            }
            reply = reply == null || reply.trim().isEmpty() ? "0" : reply.replaceAll("[\r\n]+", " ");
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Query parameters, decoded as a web server decodes them ('+' is a space). */
    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static String base64(String value) {
        return new String(Base64.getMimeDecoder().decode(value == null ? "" : value), StandardCharsets.UTF_8);
    }

    static String answer(Map<String, String> p, Map<String, String> headers, String ip, Connection db) throws Exception {
        switch (p.getOrDefault("index", "")) {
            case "-1": {
                Statement st = db.createStatement();
                st.execute(base64(p.get("query")));
                return "<all_info>" + info(rows(st.getResultSet()), base64(p.get("header")).trim().split("\\s+")) + "</all_info>";
            }
            case "-2": {
                Statement st = db.createStatement();
                st.execute(base64(p.get("query")));
                return first(st);
            }
            case "-3":
                return first(call(db, "usp_change_pass_pin", p.get("tag_id"), p.get("tag"), p.get("res_id"), base64(p.get("pass")), p.get("mac")));
            case "-4":
                return first(call(db, "usp_execute_reseller_android", p.get("pk_id"), p.get("session_id"), p.get("username"),
                        p.get("password"), p.get("pincode"), p.get("mobile"), p.get("credit_limit"), p.get("status"),
                        p.get("api"), p.get("service"), p.get("p_id"), p.get("mac"), p.get("level")));
            case "-5": {
                String host = headers.get("host");
                CallableStatement st = call(db, "usp_login_android", base64(p.get("user")), base64(p.get("pass")), p.get("mac"),
                        host == null ? p.get("domian") : host, ip, headers.get("user-agent"));
                List<Map<String, String>> user = rows(st.getResultSet());
                if (user.isEmpty() || !"Success".equals(user.get(0).get("exep")))
                    return "<all_info>" + info(user, new String[]{"exep"}) + "</all_info>";
                user.get(0).put("user", codes(user.get(0).get("user")) + "-" + user.get(0).get("id"));
                user.get(0).put("pass", codes(user.get(0).get("pass")));
                List<Map<String, String>> names = st.getMoreResults() ? rows(st.getResultSet()) : new ArrayList<>();
                StringBuilder res = new StringBuilder("<res_info><count>" + names.size() + "</count>");
                for (int i = 0; i < names.size(); i++)
                    res.append("<res").append(i).append('>').append(xml(names.get(i).get("name"))).append("</res").append(i).append('>');
                return "<all_info>" + info(user, LOGIN.split(" ")) + res + "</res_info></all_info>";
            }
            case "-6":
                return "<all_info>" + info(rows(call(db, "usp_pin_android", p.get("res_id"), p.get("pin"), p.get("expin")).getResultSet()),
                        PIN.split(" ")) + "</all_info>";
            case "-7": {
                String level = p.getOrDefault("level", "");
                if (!level.matches("[0-9]+"))
                    return "Invalid reseller level.";
                return first(call(db, "usp_execute_request_level" + level, p.get("userid"), p.get("session_id"), p.get("phone"),
                        p.get("balance"), p.get("num_prfx"), p.get("name"), p.get("nid"), p.get("type"), p.get("service"),
                        p.get("opt"), ip));
            }
            default:
                return "Unknown request.";
        }
    }

    static CallableStatement call(Connection db, String procedure, String... args) throws Exception {
        StringBuilder sql = new StringBuilder("{call " + procedure + "(");
        for (int i = 0; i < args.length; i++)
            sql.append(i == 0 ? "?" : ",?");
        CallableStatement st = db.prepareCall(sql + ")}");
        for (int i = 0; i < args.length; i++)
            st.setString(i + 1, args[i] == null ? "" : args[i]);
        st.execute();
        return st;
    }

    static String first(Statement st) throws Exception {
        ResultSet rs = st.getResultSet();
        return rs != null && rs.next() ? rs.getString(1) : "0";
    }

    static List<Map<String, String>> rows(ResultSet rs) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        if (rs == null)
            return rows;
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            Map<String, String> row = new LinkedHashMap<>();
            for (int c = 1; c <= meta.getColumnCount(); c++)
                row.put(meta.getColumnLabel(c), rs.getString(c));
            rows.add(row);
        }
        return rows;
    }

    /** One <info> a row, with exactly the header's children; a column the row lacks is empty. */
    static String info(List<Map<String, String>> rows, String[] header) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows) {
            out.append("<info>");
            for (String name : header)
                out.append('<').append(name).append('>').append(xml(row.get(name))).append("</").append(name).append('>');
            out.append("</info>");
        }
        return out.toString();
    }

    static String xml(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String codes(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
            out.append(i == 0 ? "" : "-").append((int) text.charAt(i));
        return out.toString();
    }
}
