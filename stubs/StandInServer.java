/*
 * Stand-in for the app's market server and trade server, which can't be had. One program serves both on loopback,
 * with the app's own frame codec (com.example.mystruct.JniStruct) and packet ids (AppData.CommandCode):
 *  - market port: categories, quotes (prices move every second and are pushed), the app's newest version, a notice;
 *  - trade ports: login against accounts.txt, the rank, orders filled against the current price with funds and
 *    positions kept, deposit notices recorded, accounts registered or updated, history bars;
 *  - http port: the files in www/ (the update download, and the pay page that the app asks for as /pay=mob&lang=..).
 * State lives in memory for the run; data files are read at start from the folder given as the first argument.
 * Start: mvn -q test-compile exec:exec@server
 */
package stubs;

import com.example.mystruct.JniStruct;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHBangOwerInfo;
import com.example.mystruct.QHDayInfo;
import com.example.mystruct.QHUserInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import AppData.CommandCode;

public final class StandInServer {
    /** One account and what the server keeps for it. */
    static final class Account {
        QHUserInfo info = new QHUserInfo();
        double funds;
        double yk;
        int num;
        final HashMap<String, double[]> positions = new HashMap<>(); // contract -> {net quantity, average price}
        final ArrayList<String> deposits = new ArrayList<>();
        final ArrayList<String> profile = new ArrayList<>();
    }

    final File dir;
    public final Properties settings = new Properties();
    final HashMap<String, Account> accounts = new HashMap<>();
    final ArrayList<MiniTapAPIQuoteWhole> quotes = new ArrayList<>();
    final CopyOnWriteArrayList<Connection> marketConnections = new CopyOnWriteArrayList<>();
    final Random random = new Random(7);
    public final ArrayList<ServerSocket> sockets = new ArrayList<>();
    HttpServer http;

    public StandInServer(File dir) throws IOException {
        this.dir = dir;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "server.properties")), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        for (String line : lines("accounts.txt")) {
            String[] f = line.split(",", -1);
            Account a = new Account();
            a.info.UserName = f[0];
            a.info.UserPass = f[1];
            a.info.UserNick = f[2];
            a.info.AgentId = Integer.parseInt(f[3]);
            a.info.safe_pass = f[4];
            a.funds = Double.parseDouble(f[5]);
            a.yk = Double.parseDouble(f[6]);
            a.num = Integer.parseInt(f[7]);
            accounts.put(a.info.UserName, a);
        }
        for (String line : lines("quotes.txt")) {
            String[] f = line.split(",", -1);
            MiniTapAPIQuoteWhole q = new MiniTapAPIQuoteWhole();
            q.market = Integer.parseInt(f[0]);
            q.ContractNoId = f[1];
            q.ContractName = f[2];
            q.QPreSettlePrice = Double.parseDouble(f[3]);
            q.QOpeningPrice = q.QHighPrice = q.QLowPrice = q.QLastPrice = Double.parseDouble(f[4]);
            q.QTotalQty = Integer.parseInt(f[5]);
            quotes.add(q);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "stubs"));
        server.start();
        System.out.println("stand-in server: market " + server.settings.getProperty("market_port") + ", trade "
                + server.settings.getProperty("trade_ports") + ", http " + server.settings.getProperty("http_port"));
        while (true) {
            Thread.sleep(1000);
            server.tick();
        }
    }

    /** Opens the ports and serves each connection on its own thread. */
    public void start() throws IOException {
        listen(Integer.parseInt(settings.getProperty("market_port")), true);
        for (String port : settings.getProperty("trade_ports").split(",")) {
            listen(Integer.parseInt(port.trim()), false);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(settings.getProperty("http_port"))), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(new File(dir, "www"), path.startsWith("/pay=mob") ? "pay.html" : new File(path).getName());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    public void stop() throws IOException {
        for (ServerSocket s : sockets) s.close();
        for (Connection c : marketConnections) c.close();
        if (http != null) http.stop(0);
    }

    void listen(int port, boolean market) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        sockets.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    new Connection(server.accept(), market, port).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Moves every price a little and pushes the quotes to the market connections. */
    public synchronized void tick() {
        for (MiniTapAPIQuoteWhole q : quotes) {
            double step = q.QPreSettlePrice * 0.002 * (random.nextInt(3) - 1);
            q.QLastPrice = Math.round((q.QLastPrice + step) * 100) / 100.0;
            q.QHighPrice = Math.max(q.QHighPrice, q.QLastPrice);
            q.QLowPrice = Math.min(q.QLowPrice, q.QLastPrice);
            q.QTotalQty += random.nextInt(20);
        }
        byte[] body = JniStruct.QuoteByte(quotes);
        for (Connection c : marketConnections) c.send(CommandCode.QUOTES, body);
    }

    ArrayList<String> lines(String name) throws IOException {
        ArrayList<String> list = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) list.add(line.trim());
        }
        return list;
    }

    MiniTapAPIQuoteWhole quote(String contract) {
        for (MiniTapAPIQuoteWhole q : quotes) {
            if (q.ContractNoId.equals(contract)) return q;
        }
        return null;
    }

    final class Connection extends Thread {
        final Socket socket;
        final boolean market;
        final int port;
        final String endpoint;
        Account account;

        Connection(Socket socket, boolean market, int port) {
            this.socket = socket;
            this.market = market;
            this.port = port;
            this.endpoint = socket.getRemoteSocketAddress().toString();
            setDaemon(true);
        }

        synchronized void send(CommandCode code, byte[] body) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(JniStruct.PackByte(endpoint, code.getCode(), body));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            marketConnections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                byte[] header = new byte[13];
                while (true) {
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    byte type = h.get();
                    int length = h.getInt(), id = h.getInt(), flag = h.getInt();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (type != 60 || in.read() != 62) break;
                    body = JniStruct.uncompressByte(endpoint, body, flag);
                    CommandCode code = CommandCode.find(id);
                    if (body == null || code == null) break;
                    handle(code, body);
                }
            } catch (IOException | RuntimeException e) {
                // the client went away or sent a frame this server can't read
            }
            close();
        }

        void handle(CommandCode code, byte[] body) {
            synchronized (StandInServer.this) {
                switch (code) {
                    case HEARTBEAT:
                        send(code, new byte[0]);
                        break;
                    case QUOTES:
                        if (!market) break;
                        send(CommandCode.MARKETS, JniStruct.StringToUtf8(settings.getProperty("markets")));
                        send(CommandCode.QUOTES, JniStruct.QuoteByte(quotes));
                        send(CommandCode.VERSION, JniStruct.StringToUtf8(settings.getProperty("version")));
                        marketConnections.addIfAbsent(this);
                        break;
                    case LOGIN:
                        login(new JniStruct.In(body));
                        break;
                    case ORDER:
                        send(code, JniStruct.StringToUtf8(order(new JniStruct.In(body))));
                        break;
                    case DEPOSIT:
                        send(code, JniStruct.StringToUtf8(deposit(new JniStruct.In(body))));
                        break;
                    case REGISTER:
                        register(new JniStruct.In(body));
                        break;
                    case HISTORY:
                        send(code, JniStruct.DayInfoByte(history(new JniStruct.In(body))));
                        break;
                    default:
                        break;
                }
            }
        }

        void login(JniStruct.In in) {
            in.i();
            String user = in.s(), pass = in.s();
            Account a = accounts.get(user);
            System.out.println("login " + user + " on trade port " + port + (a != null && a.info.UserPass.equals(pass) ? ": ok" : ": refused"));
            if (a == null || !a.info.UserPass.equals(pass)) {
                send(CommandCode.LOGIN, new JniStruct.Out().i(1).s("账号或密码错误").bytes());
                return;
            }
            account = a;
            JniStruct.Out out = new JniStruct.Out().i(0).s("登录成功");
            JniStruct.UserInfoOut(out, a.info);
            send(CommandCode.LOGIN, out.bytes());
            ArrayList<Account> ranked = new ArrayList<>(accounts.values());
            ranked.sort((x, y) -> Double.compare(y.yk, x.yk));
            QHBangOwerInfo[] rank = new QHBangOwerInfo[Math.min(10, ranked.size())];
            for (int i = 0; i < rank.length; i++) {
                rank[i] = new QHBangOwerInfo();
                rank[i].UserName = ranked.get(i).info.UserName;
                rank[i].UserNick = ranked.get(i).info.UserNick;
                rank[i].yk = ranked.get(i).yk;
                rank[i].num = ranked.get(i).num;
            }
            send(CommandCode.RANK, JniStruct.BangOwerByte(rank));
            String notice = settings.getProperty("notice", "");
            if (!notice.isEmpty()) send(CommandCode.NOTICE, JniStruct.StringToUtf8(notice));
        }

        /** Fills a market order, or a limit order that can trade now, at the last price. */
        String order(JniStruct.In in) {
            String contract = in.s();
            in.i();
            int direction = in.i();
            in.i();
            int priceType = in.i(), quantity = in.i();
            double price = in.d();
            MiniTapAPIQuoteWhole q = quote(contract);
            String side = direction == 1 ? "卖出" : "买入";
            if (account == null) return "请先登录";
            if (q == null) return "合约不存在: " + contract;
            if (quantity <= 0) return "数量不能为0";
            if (priceType != 1 && (direction == 0 ? price < q.QLastPrice : price > q.QLastPrice)) {
                return side + " " + contract + " 委托价 " + String.format("%.2f", price) + " 无法成交, 最新价 " + String.format("%.2f", q.QLastPrice);
            }
            price = q.QLastPrice;
            double[] pos = account.positions.computeIfAbsent(contract, k -> new double[2]);
            int signed = direction == 1 ? -quantity : quantity;
            double margin = price * quantity * 0.1;
            boolean closing = pos[0] != 0 && Math.signum(pos[0]) != Math.signum(signed);
            if (!closing && margin > account.funds) return "资金不足, 可用资金 " + String.format("%.2f", account.funds);
            if (closing) {
                int closed = (int) Math.min(Math.abs(pos[0]), quantity);
                double profit = (price - pos[1]) * closed * Math.signum(pos[0]);
                account.funds += profit + pos[1] * closed * 0.1;
                account.yk += profit;
                pos[0] += Math.signum(signed) * closed;
                int opened = quantity - closed;
                if (opened > 0) {
                    pos[0] = Math.signum(signed) * opened;
                    pos[1] = price;
                    account.funds -= price * opened * 0.1;
                }
            } else {
                pos[1] = (pos[1] * Math.abs(pos[0]) + price * quantity) / (Math.abs(pos[0]) + quantity);
                pos[0] += signed;
                account.funds -= margin;
            }
            account.num++;
            System.out.println("order " + account.info.UserName + " " + side + " " + contract + " x" + quantity + " @ " + price);
            return side + " " + contract + " " + quantity + "手 成交价 " + String.format("%.2f", price)
                    + ", 持仓 " + (int) pos[0] + ", 可用资金 " + String.format("%.2f", account.funds);
        }

        String deposit(JniStruct.In in) {
            String orderNumber = in.s(), amount = in.s(), accountText = in.s();
            if (account == null) return "请先登录";
            account.deposits.add(orderNumber + "," + amount + "," + accountText);
            System.out.println("deposit " + account.info.UserName + " order " + orderNumber + " amount " + amount + " " + accountText);
            return "充值通知已收到, 订单号 " + orderNumber + ", 金额 " + amount;
        }

        /** Mode 0 creates an account, mode 1 updates the profile of an existing one whose password matches. */
        void register(JniStruct.In in) {
            int mode = in.i();
            String ref = in.s(), user = in.s(), name = in.s(), pass = in.s(), fundPass = in.s();
            Account a = accounts.get(user);
            String refusal = null;
            if (mode == 0 && a != null) refusal = "账号已存在";
            if (mode != 0 && (a == null || !a.info.UserPass.equals(pass))) refusal = "账号或密码错误";
            if (refusal != null) {
                send(CommandCode.REGISTER, new JniStruct.Out().i(1).s(refusal).bytes());
                return;
            }
            if (a == null) {
                a = new Account();
                a.info.UserName = user;
                a.info.UserPass = pass;
                a.info.UserNick = name;
                a.info.safe_pass = fundPass;
                a.info.AgentId = ref.matches("\\d+") ? Integer.parseInt(ref) : 0;
                accounts.put(user, a);
            }
            a.profile.clear();
            while (in.more()) a.profile.add(in.s());
            System.out.println((mode == 0 ? "registered " : "updated ") + user + " with " + a.profile.size() + " profile fields");
            send(CommandCode.REGISTER, new JniStruct.Out().i(0).s(mode == 0 ? "注册成功" : "资料已更新").bytes());
        }

        /** Bars of the requested period from start to end, a walk from the contract's pre-settle to its last price. */
        ArrayList<QHDayInfo> history(JniStruct.In in) {
            in.i();
            String contract = in.s();
            in.s();
            int period = Math.max(1, in.i()) * 60, start = in.i(), end = in.i();
            ArrayList<QHDayInfo> bars = new ArrayList<>();
            MiniTapAPIQuoteWhole q = quote(contract);
            if (q == null || end < start) return bars;
            int count = Math.min(200, (end - start) / period + 1);
            Random walk = new Random(contract.hashCode());
            double price = q.QPreSettlePrice;
            for (int i = 0; i < count; i++) {
                QHDayInfo b = new QHDayInfo();
                b.time = end - (count - 1 - i) * period;
                b.open = (float) price;
                price = i == count - 1 ? q.QLastPrice : price + (q.QLastPrice - price) / (count - i) + q.QPreSettlePrice * 0.01 * walk.nextGaussian();
                b.close = (float) price;
                b.high = (float) (Math.max(b.open, b.close) + q.QPreSettlePrice * 0.003 * walk.nextDouble());
                b.low = (float) (Math.min(b.open, b.close) - q.QPreSettlePrice * 0.003 * walk.nextDouble());
                bars.add(b);
            }
            return bars;
        }
    }
}
