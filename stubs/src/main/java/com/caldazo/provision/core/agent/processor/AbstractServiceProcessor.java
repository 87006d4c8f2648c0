/*
 * Stand-in for the platform's service processor base: parses a provisioning request with SAX, hands
 * each element to the registered handler of that name, and collects the responses through the
 * ResponseGenerator. Subclasses supply the handlers (load) and the service callbacks.
 */
package com.caldazo.provision.core.agent.processor;

import com.caldazo.om.common.EntityValueIterator;
import com.caldazo.provision.core.agent.service.SearchHolders;
import com.caldazo.provision.core.agent.service.SearchService;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.provision.core.agent.spi.service.ProvisioningStatus;
import com.caldazo.provision.core.spi.Provisionable;
import com.caldazo.provision.core.spi.ProvisionableElement;
import com.caldazo.provision.core.spi.ProvisioningRequest;

import java.io.StringReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractServiceProcessor {

    /** The element handlers; load() registers them. */
    protected List<XMLElementHandler> elements = new ArrayList<XMLElementHandler>();
    protected ResponseGenerator generator = new ResponseGenerator();
    /** The active service; a placeholder until the first service element. */
    protected ProvisioningService service = new ProvisioningService("none", -1);
    protected ProvisioningRequest request;
    protected boolean inContext = false;
    protected boolean force = false;
    /** The "id" attribute of the active service element, echoed in search responses. */
    protected String searchId = null;
    protected SearchHolders searchUpdateHolders = new SearchHolders();
    protected SearchHolders searchDeleteHolders = new SearchHolders();

    private final List<Map.Entry<String, Exception>> serviceErrors = new ArrayList<Map.Entry<String, Exception>>();
    private boolean stopOnError = false;
    private boolean terminated = false;
    private boolean reading = false;
    private int depth = 0;
    private int modifyDepth = -1;   // depth of the search-update/delete element, -1 outside one
    private int templateDepth = -1; // depth of its update template, whose end is not handed on
    private boolean replayed = false;

    public AbstractServiceProcessor(ProvisioningRequest request) {
        this.request = request;
        load();
    }

    /** Registers the handlers for the request root and the key element. */
    protected void load() {
        elements.add(new XMLElementHandler("requests") {
            @Override
            public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
                processor.requestsStart(attributes);
            }

            @Override
            public void end(AbstractServiceProcessor processor) {
                processor.requestsEnd();
            }
        });
        elements.add(new XMLElementHandler("key") {
            @Override
            public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
                processor.keyStart(attributes);
            }
        });
    }

    /** Clears the per-service state. */
    protected void reset() {
        inContext = false;
    }

    /** Start of the request: onError="stop" makes terminateOnPolicy() end the request. */
    public void requestsStart(Attributes attributes) {
        stopOnError = "stop".equalsIgnoreCase(attributes.getValue("onError"));
    }

    /** End of the request. */
    public void requestsEnd() {
    }

    /** Makes service the active service, at the start of its element. */
    public void activateService(ProvisioningService service, Attributes attributes) {
        this.service = service;
        clearServiceErrors();
        reset();
        searchId = attributes == null ? null : attributes.getValue("id");
    }

    /** Runs the services a subclass has queued; nothing here. */
    public void executeServiceTasks() {
    }

    public void keyStart(Attributes attributes) {
    }

    public void objectStart(Attributes attributes) {
    }

    public void objectEnd() {
    }

    public void addSearchParameters(SearchService service, Attributes attributes) {
    }

    public void makeSearchForService(SearchService service) {
    }

    public void executeSearch() {
    }

    public void executeCreate() {
    }

    public void executeUpdate() {
    }

    public void executeDelete() {
    }

    /** Writes one failure response for the active service listing the collected errors. */
    protected void writeServiceErrors(Provisionable object) {
        generator.writeServiceErrors(service, null, serviceErrors, object);
    }

    /** The same for searches, where there is no object. */
    protected void writeServiceErrors() {
        generator.writeServiceErrors(service, searchId, serviceErrors, null);
    }

    protected void addServiceError(String category, Exception e) {
        serviceErrors.add(new AbstractMap.SimpleEntry<String, Exception>(category, e));
    }

    protected boolean hasServiceErrors() {
        return !serviceErrors.isEmpty();
    }

    protected void clearServiceErrors() {
        serviceErrors.clear();
    }

    /** Ends the request if it asked to stop on the first error. */
    protected void terminateOnPolicy() {
        if (stopOnError) {
            terminate();
        }
    }

    /** Ends the request: no further element is handled. */
    protected void terminate() {
        terminated = true;
    }

    /** True while the models found by a search-update/search-delete are fed back through the handlers. */
    protected boolean isReadingSearchResults() {
        return reading;
    }

    /**
     * Writes the search response with every result. Inside a search-update/search-delete nothing is
     * written: each result is fed back through the handlers instead. n is the fetch size the caller
     * asks for; this stand-in reads all results at once.
     */
    protected void writeSearchSuccess(EntityValueIterator results, int n) throws SAXException {
        List<Provisionable> found = new ArrayList<Provisionable>();
        while (results != null && results.hasNext()) {
            found.add((Provisionable) results.next());
        }
        if (modifyDepth < 0) {
            generator.openSearchSuccess(service, searchId);
            generator.appendSearchResults(found.toArray(new Provisionable[0]));
            generator.closeSearchSuccess(service);
            return;
        }
        replayed = true;
        reading = true;
        try {
            for (int i = 0; i < found.size() && !terminated; i++) {
                found.get(i).appendXML(new Replay(null));
            }
        } finally {
            reading = false;
        }
    }

    /** Parses the request, drives the handlers and returns the response document. */
    public ProvisioningStatus process() {
        try {
            SAXParserFactory.newInstance().newSAXParser()
                    .parse(new InputSource(new StringReader(request.getDocument())), new Parser());
        } catch (Exception e) {
            if (!terminated) {
                generator.writeFailureResponse(service, "Request Parse Error", e);
            }
        }
        return new ProvisioningStatus(generator.getResponse(), generator.getFailureCount());
    }

    boolean isSearchModify() {
        return modifyDepth >= 0;
    }

    /** Start of a search-update/search-delete element. */
    void startSearchModify(ProvisioningService service, Attributes attributes) {
        activateService(service, attributes);
        modifyDepth = depth;
        replayed = false;
    }

    /** End of it: runs the search (which replays the results), then the queued tasks, then writes the holders. */
    void endSearchModify(SearchHolders holders) {
        try {
            executeSearch();
            executeServiceTasks();
            if (replayed) {
                generator.writeSearchModifyResponse(service, searchId, holders);
            }
            holders.clear();
            reset();
        } finally {
            modifyDepth = -1;
            replayed = false;
        }
    }

    private XMLElementHandler handler(String element) {
        for (XMLElementHandler handler : elements) {
            if (handler.getElement().equals(element)) {
                return handler;
            }
        }
        return null;
    }

    /** Hands an element's start or end to its handler; a handler exception is a failure of the active service. */
    private void dispatch(String element, Attributes attributes, boolean start) {
        XMLElementHandler handler = handler(element);
        if (handler == null || terminated) {
            return;
        }
        try {
            if (start) {
                handler.start(this, element, attributes);
            } else {
                handler.end(this);
            }
        } catch (Exception e) {
            generator.writeFailureResponse(service, "Request Processing Error", e);
            terminateOnPolicy();
        }
    }

    private final class Parser extends DefaultHandler {
        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes)
                throws SAXException {
            depth++;
            XMLElementHandler handler = handler(name);
            if (depth == modifyDepth + 1 && modifyDepth >= 0 && handler != null && !(handler instanceof XMLSearch)) {
                templateDepth = depth;
            }
            dispatch(name, attributes, true);
            stopIfTerminated();
        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            if (depth == templateDepth) {
                templateDepth = -1;
            } else {
                dispatch(name, null, false);
            }
            depth--;
            stopIfTerminated();
        }

        private void stopIfTerminated() throws SAXException {
            if (terminated) {
                throw new SAXException("Request terminated");
            }
        }
    }

    /**
     * Turns a search result's appendXML calls into handler calls: an element's start is handed on,
     * with the attributes written so far, when its first child starts or when it ends.
     */
    private final class Replay implements ProvisionableElement {
        private final String name;
        private AttributesImpl attributes = new AttributesImpl();

        Replay(String name) {
            this.name = name;
        }

        @Override
        public ProvisionableElement startElement(String child) {
            open();
            return new Replay(child);
        }

        @Override
        public void attribute(String attribute, String value) {
            if (value != null && attributes != null) {
                attributes.addAttribute("", attribute, attribute, "CDATA", value);
            }
        }

        @Override
        public void endElement() {
            open();
            dispatch(name, null, false);
        }

        private void open() {
            if (attributes != null && name != null) {
                dispatch(name, attributes, true);
            }
            attributes = null;
        }
    }
}
