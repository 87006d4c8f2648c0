package com.caldazo.sm.kqims.service.kqimodel.ui;

import com.caldazo.gui.command.GenericCommand;
import com.caldazo.gui.service.GenericService;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.service.ServerDN;
import com.caldazo.sm.kqims.om.kqi.pdm.KQIPersistenceManager;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;
import com.caldazo.sm.kqims.om.kqimodel.sessions.query.KMQueryValue;
import com.caldazo.sm.kqims.om.kqimodel.support.CompressedModelSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The client's access to the KQI model store: change events and the whole model set.
 */
public class KQIModelService extends GenericService {
    private final CTLogger log = LoggingManager.getLogger(KQIModelService.class);

    public KQIModelService() {
        setServiceName("KQI Model");
        setDescription("KQI model service");
    }

    /**
     * Whether the KQI model store can be reached.
     */
    public boolean isActive() {
        try {
            // The peer is released at once, so the check holds nothing; any failure on the way
            // gives false.
            KQIPersistenceManager.getPersistenceManager(ServerDN.getServerDN()).getPersistenceSession().getServer()
                    .getPersistentPeer().release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Calls the listener back with each later model change Event.
     */
    public void register(GenericCommand listener) {
        // Nothing here removes a listener; each call adds one more.
        KqiModelMultiManagementSessionServant.getInstance().addEventListener(e -> listener.callback(e));
    }

    /**
     * Calls the callback back with all models, simple and combined, as a CompressedModelSet. The
     * flag is not used.
     */
    public void getKQIModelsCompressed(GenericCommand callback, boolean flag) {
        try {
            List<KqiModelValue> models = new ArrayList<KqiModelValue>();
            // Every result must be a KqiModelValue; any other type fails the cast.
            Iterator<Object> found = KqiModelMultiManagementSessionServant.getInstance().searchEntityValues(new KMQueryValue(), null);
            while (found.hasNext()) models.add((KqiModelValue) found.next());
            // Called once, only after every model has been read and compressed.
            callback.callback(new CompressedModelSet(models));
        } catch (Exception e) {
            // On any failure the callback is never called; the error is only logged.
            log.error(e);
        }
    }
}
