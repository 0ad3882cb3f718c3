package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the app's back end, whose hosts can't be reached from here: the Service.asmx form
 * methods (category tree, posts, device and tag registration, lookup counts) and the SOAP job
 * lookup, on 127.0.0.1. Answers are computed from each request and the data files beside this one
 * (categories.xml, posts.xml, shipments.xml); what the app registers is kept in memory and printed.
 */
public class ServiceServer {
    static final File DATA = new File("stubs/server/standin");

    /** Per DeviceId: the Mode, DeviceToken and Device_Category_Ids last posted. */
    public static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
    /** Per DeviceId + "/" + ConsignmentID: the TagStatus and AlertConfig last posted. */
    public static final Map<String, Map<String, String>> tags = new ConcurrentHashMap<String, Map<String, String>>();
    /** Per upper-cased reference: the number of lookups reported. */
    public static final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

    /** Starts serving on the port of the service.url setting, unless that port is already served. */
    public static synchronized void start() throws IOException {
        int port = URI.create(System.getProperty("service.url", "http://127.0.0.1:18080")).getPort();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ServiceServer::handle);
            server.start();
            System.out.println("stand-in server on http://127.0.0.1:" + port);
        } catch (BindException e) {
            // a server of an earlier start is serving
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String reply;
        try {
            int at = path.indexOf("Service.asmx/");
            if (at >= 0) {
                reply = asmx(path.substring(at + "Service.asmx/".length()), form(body));
            } else if (body.contains("Envelope")) {
                reply = soap(parse(body));
            } else {
                reply = null;
            }
        } catch (Exception e) {
            // Any failure gets the same 404 "not found" reply as an unknown path, where SOAP 1.1
            // calls for HTTP 500 with a Fault element in the body.
            e.printStackTrace();
            reply = null;
        }
        byte[] out = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    static String asmx(String method, Map<String, String> form) throws Exception {
        switch (method) {
            case "GetCategoriesList":
                return new String(Files.readAllBytes(new File(DATA, "categories.xml").toPath()), StandardCharsets.UTF_8);
            case "GetPostsList":
                return posts(Arrays.asList(form.getOrDefault("Param", "").split(",")));
            case "UpdateDeviceDetails_Android":
                devices.put(form.getOrDefault("DeviceId", ""), form);
                System.out.println("device " + form.get("DeviceId") + ": Mode=" + form.get("Mode") + " DeviceToken="
                        + form.get("DeviceToken") + " Device_Category_Ids=" + form.get("Device_Category_Ids"));
                return "<UpdateDeviceDetails_AndroidResponse><UpdateDeviceDetails_AndroidResult>Updated"
                        + "</UpdateDeviceDetails_AndroidResult></UpdateDeviceDetails_AndroidResponse>";
            case "TagshipmentDetails_Android":
                tags.put(form.getOrDefault("DeviceId", "") + "/" + form.get("ConsignmentID"), form);
                System.out.println("tag " + form.get("ConsignmentID") + " of device " + form.get("DeviceId")
                        + ": TagStatus=" + form.get("TagStatus") + " AlertConfig=" + form.get("AlertConfig"));
                return "<TagshipmentDetails_AndroidResponse><TagshipmentDetails_AndroidResult>Updated"
                        + "</TagshipmentDetails_AndroidResult></TagshipmentDetails_AndroidResponse>";
            case "Tbldbhit_countGlobal":
                int count = hits.merge(form.getOrDefault("ConsignmentId", "").toUpperCase(), 1, Integer::sum);
                return "<Tbldbhit_countGlobalResponse><Tbldbhit_countGlobalResult>" + count
                        + "</Tbldbhit_countGlobalResult></Tbldbhit_countGlobalResponse>";
            default:
                return null;
        }
    }

    /** The posts of any of the category ids, numbered from 1, as NewDataSet > Table1 rows. */
    static String posts(List<String> ids) throws Exception {
        Document data = parse(new String(Files.readAllBytes(new File(DATA, "posts.xml").toPath()), StandardCharsets.UTF_8));
        Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element set = (Element) out.appendChild(out.createElement("NewDataSet"));
        NodeList posts = data.getElementsByTagName("post");
        int sno = 0;
        for (int i = 0; i < posts.getLength(); i++) {
            Element post = (Element) posts.item(i);
            boolean meets = false;
            for (String category : post.getAttribute("categories").split(",")) {
                meets |= ids.contains(category.trim());
            }
            if (!meets) {
                continue;
            }
            Element row = (Element) set.appendChild(out.createElement("Table1"));
            String[][] fields = {{"sno", String.valueOf(++sno)}, {"id", post.getAttribute("id")},
                    {"post_title", text(post, "title")}, {"post_content", text(post, "content")},
                    {"post_date", post.getAttribute("date")}, {"post_category", post.getAttribute("category_names")}};
            for (String[] field : fields) {
                row.appendChild(out.createElement(field[0])).setTextContent(field[1]);
            }
        }
        return write(out);
    }

    /** The shipment whose ConsignmentId is the request's reference, ignoring case. */
    static String soap(Document request) throws Exception {
        String reference = text(request.getDocumentElement(), "reference").trim();
        Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element envelope = (Element) out.appendChild(out.createElement("s:Envelope"));
        envelope.setAttribute("xmlns:s", "http://schemas.xmlsoap.org/soap/envelope/");
        Element response = (Element) envelope.appendChild(out.createElement("s:Body"))
                .appendChild(out.createElement("GetJobDetailsResponse"));
        response.setAttribute("xmlns", "http://tempuri.org/");
        Element result = (Element) response.appendChild(out.createElement("GetJobDetailsResult"));
        result.setAttribute("xmlns:a", "http://schemas.datacontract.org/2004/07/Jobs");
        Document data = parse(new String(Files.readAllBytes(new File(DATA, "shipments.xml").toPath()), StandardCharsets.UTF_8));
        NodeList shipments = data.getElementsByTagName("shipment");
        for (int i = 0; i < shipments.getLength(); i++) {
            Element shipment = (Element) shipments.item(i);
            if (!text(shipment, "a:ConsignmentId").equalsIgnoreCase(reference)) {
                continue;
            }
            Node details = shipment.getElementsByTagName("a:JobDetails").item(0);
            result.appendChild(out.createElement("a:objJobDets")).appendChild(out.importNode(details, true));
            for (String events : new String[]{"a:ObjJobEventDetails", "a:ObjJobEventCustomDetails"}) {
                NodeList found = shipment.getElementsByTagName(events);
                if (found.getLength() > 0) {
                    result.appendChild(out.importNode(found.item(0), true));
                }
            }
        }
        return write(out);
    }

    static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static String write(Document doc) throws Exception {
        StringWriter writer = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        t.transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
