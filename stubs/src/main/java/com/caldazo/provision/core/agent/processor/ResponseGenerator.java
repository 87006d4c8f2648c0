/*
 * Stand-in for the platform's response generator: builds the response document of one provisioning
 * request (root "responses", one "response" element per service outcome) and returns it as text.
 */
package com.caldazo.provision.core.agent.processor;

import com.caldazo.provision.core.agent.service.SearchHolders;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.provision.core.spi.Provisionable;
import com.caldazo.provision.core.spi.ProvisionableElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class ResponseGenerator {

    private final Node root = new Node("responses");
    private Node search = null;
    private int failureCount = 0;

    public void writeSuccessResponse(ProvisioningService s, Provisionable obj) {
        write(open(s, null, true, null, null), obj, null, null);
    }

    public void writeSuccessResponse(ProvisioningService s, Provisionable before, Provisionable after) {
        write(open(s, null, true, null, null), null, before, after);
    }

    public void writeFailureResponse(ProvisioningService s, String category, Exception e) {
        writeFailureResponse(s, null, category, e);
    }

    public void writeFailureResponse(ProvisioningService s, Provisionable obj, String category, Exception e) {
        write(failure(s, null, category, e), obj, null, null);
    }

    public void writeUpdateFailure(ProvisioningService s, Provisionable original, Provisionable update,
            String category, Exception e) {
        write(failure(s, null, category, e), null, original, update);
    }

    public void writeSearchFailure(ProvisioningService s, String searchId, String category, Exception e) {
        failure(s, searchId, category, e);
    }

    /** Opens a search response; appendSearchResults adds to it until closeSearchSuccess. */
    public void openSearchSuccess(ProvisioningService s, String searchId) {
        search = open(s, searchId, true, null, null);
    }

    public void appendSearchResults(Provisionable[] results) {
        for (Provisionable result : results) {
            write(search, result, null, null);
        }
    }

    public void closeSearchSuccess(ProvisioningService s) {
        search = null;
    }

    /** One failure response with an "error" element per collected error, then the object if any. */
    public void writeServiceErrors(ProvisioningService s, String searchId,
            List<Map.Entry<String, Exception>> errors, Provisionable obj) {
        Node response = failure(s, searchId, null, null);
        for (Map.Entry<String, Exception> error : errors) {
            Node element = response.startElement("error");
            element.attribute("category", error.getKey());
            element.attribute("message", message(error.getValue()));
        }
        write(response, obj, null, null);
    }

    /** One response for a search-update or search-delete service: a "result" element per holder. */
    public void writeSearchModifyResponse(ProvisioningService s, String searchId, SearchHolders holders) {
        Node response = open(s, searchId, holders.getFailureCount() == 0, null, null);
        failureCount += holders.getFailureCount();
        for (Provisionable holder : holders.getHolders()) {
            write(response, holder, null, null);
        }
    }

    /** The whole response document. */
    public String getResponse() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        root.write(out, "\n");
        return out.append('\n').toString();
    }

    /** The number of failed operations written so far. */
    public int getFailureCount() {
        return failureCount;
    }

    /** Opens a "result" element under parent, with status, and category and message if e is set. */
    public static ProvisionableElement startResult(ProvisionableElement parent, String category, Exception e)
            throws SAXException {
        ProvisionableElement result = parent.startElement("result");
        result.attribute("status", e == null ? "success" : "failure");
        result.attribute("category", category);
        result.attribute("message", message(e));
        return result;
    }

    /** Writes obj inside a child element called name; nothing when obj is null. */
    public static void wrap(ProvisionableElement parent, String name, Provisionable obj) throws SAXException {
        if (obj != null) {
            ProvisionableElement element = parent.startElement(name);
            obj.appendXML(element);
            element.endElement();
        }
    }

    private static String message(Exception e) {
        return e == null ? null : e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private Node failure(ProvisioningService s, String searchId, String category, Exception e) {
        failureCount++;
        return open(s, searchId, false, category, e);
    }

    private Node open(ProvisioningService s, String searchId, boolean success, String category, Exception e) {
        Node response = root.startElement("response");
        response.attribute("service", s == null ? null : s.getName());
        response.attribute("status", success ? "success" : "failure");
        response.attribute("searchId", searchId);
        response.attribute("category", category);
        response.attribute("message", message(e));
        return response;
    }

    /** Appends obj and the before/after states to the response; a writing error is added as an error element. */
    private void write(Node response, Provisionable obj, Provisionable before, Provisionable after) {
        try {
            if (obj != null) {
                obj.appendXML(response);
            }
            wrap(response, "before", before);
            wrap(response, "after", after);
        } catch (Exception x) {
            Node error = response.startElement("error");
            error.attribute("category", "Response Writing Error");
            error.attribute("message", message(x));
        }
    }

    /** An element of the response document; attributes are escaped as they are added. */
    private static final class Node implements ProvisionableElement {
        private final String name;
        private final StringBuilder attributes = new StringBuilder();
        private final List<Node> children = new ArrayList<Node>();

        Node(String name) {
            this.name = name;
        }

        @Override
        public Node startElement(String child) {
            Node node = new Node(child);
            children.add(node);
            return node;
        }

        @Override
        public void attribute(String attribute, String value) {
            if (value == null) {
                return;
            }
            attributes.append(' ').append(attribute).append("=\"");
            for (char c : value.toCharArray()) {
                switch (c) {
                case '&': attributes.append("&amp;"); break;
                case '<': attributes.append("&lt;"); break;
                case '>': attributes.append("&gt;"); break;
                case '"': attributes.append("&quot;"); break;
                case '\n': case '\r': case '\t': attributes.append("&#").append((int) c).append(';'); break;
                default:
                    if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
                        attributes.append(c);
                    }
                }
            }
            attributes.append('"');
        }

        @Override
        public void endElement() {
        }

        void write(StringBuilder out, String indent) {
            out.append(indent).append('<').append(name).append(attributes);
            if (children.isEmpty()) {
                out.append("/>");
                return;
            }
            out.append('>');
            for (Node child : children) {
                child.write(out, indent + "  ");
            }
            out.append(indent).append("</").append(name).append('>');
        }
    }
}
