/*
 * Serializes a list of KQI models as one array through a GZIP stream at construction and keeps
 * only the resulting bytes; getModels runs the reverse stream chain to rebuild that array.
 */
package com.caldazo.sm.kqims.om.kqimodel.support;

import com.caldazo.sm.kqims.om.kqimodel.KqiModelValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A set of KQI models sent in one piece: the models, each in its own externalized form,
 * GZIP-compressed.
 */
public class CompressedModelSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] data;

    /**
     * Compresses the models.
     */
    public CompressedModelSet(List<? extends KqiModelValue> models) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
            // The list is written as a KqiModelValue array, the type that getModels casts the read
            // object back to.
            out.writeObject(models.toArray(new KqiModelValue[models.size()]));
        }
        // The bytes are taken only after try-with-resources has closed the streams, which
        // completes the GZIP output; taking them earlier would give a truncated stream.
        data = bytes.toByteArray();
    }

    /**
     * Decompresses the models.
     */
    public KqiModelValue[] getModels() throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data)))) {
            return (KqiModelValue[]) in.readObject();
        }
    }
}
