// Stand-in for the app's backend (the real server can't be had): a small working replacement on 127.0.0.1.
// Start: java -cp target/stub-server stubserver.StubServer [port]   (port 80 by default)
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class StubServer {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        Store.dir = Files.createTempDirectory("stub-server-files");
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/user/", Req.of(UserApi::serve));
        server.createContext("/article/", Req.of(ArticleApi::serve));
        server.createContext("/comment/", Req.of(CommentApi::serve));
        server.createContext("/msg/", Req.of(CommentApi::serve));
        server.createContext("/friends/", Req.of(FriendsApi::serve));
        for (String group : new String[]{"/discovery/", "/news/", "/index/", "/global/"}) {
            server.createContext(group, Req.of(DiscoveryApi::serve));
        }
        server.createContext("/files/", Req.of(Store::serveFile));
        server.createContext("/", Req.of(Req::notFound));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StubServer listening on " + host + ":" + port);
    }
}
