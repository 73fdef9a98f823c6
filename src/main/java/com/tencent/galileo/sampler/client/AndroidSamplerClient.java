/*
 * Asks a remote sampler endpoint for a yes/no dye decision for one target plus the attributes of
 * an OpenTelemetry resource. getDyeResult turns the resource into a SamplerReq of key/value
 * strings, serializes it with Gson, encrypts it under a data encryption key and posts it through
 * one HttpClient shared by every instance. The JSON reply is read into SamplerRsp with a naming
 * strategy that maps camelCase field names to snake_case keys. Each instance holds only its target
 * and resource.
 */
package com.tencent.galileo.sampler.client;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.galileo.encrypt.AES;
import com.tencent.galileo.encrypt.DEKManager;
import com.tencent.galileo.encrypt.GalileoBase62;
import com.tencent.galileo.encrypt.KMSClient;
import com.tencent.galileo.encrypt.model.DEK;
import com.tencent.opentelemetry.sdk.resources.Resource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidSamplerClient {


    private AndroidSamplerClient(String target, Resource resource) {
        this.target = target;
        this.resource = resource;
    }

    public static AndroidSamplerClient createInstance(String target, Resource resource) {
        return new AndroidSamplerClient(target, resource);
    }

    private final KMSClient kmsClient = KMSClient.getInstance();
    private static String DYE_SAMPLER_URL = "https://sampler-api.example/sampler/judge";

    private final String target;
    private final Resource resource;
    /**
     * Created lazily by getHttpClient with double-checked locking; volatile so a thread that sees
     * a non-null value also sees a fully built client.
     */
    private static volatile HttpClient httpClient;

    private static HttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (AndroidSamplerClient.class) {
                if (httpClient == null) {
                    httpClient = new HttpClient();
                }
            }
        }
        return httpClient;
    }

    public Boolean getDyeResult() {

        List<AttributesKV> attributesKV = new ArrayList<>();
        // Every attribute value is flattened with String.valueOf, so typed values such as longs or
        // lists reach the server as their string form.
        resource.getAttributes().forEach((k, v) -> attributesKV.add(new AttributesKV(k.getKey(), String.valueOf(v))));
        SamplerReq data = new SamplerReq(target, attributesKV);

        String responseBody;
        try {
            // A cached key from DEKManager is tried first; the KMS client is asked only when no
            // key is cached.
            DEK dek = DEKManager.getDEK();
            if (dek == null) {
                dek = kmsClient.getDEK();
            }
            String body = data.toJson();
            // The JSON is Base62-encoded before AES encryption with the key's plaintext, and the
            // key's ciphertext is sent in the Encrypted header with a galileo- prefix.
            String encryptedRequestBody = AES.encrypt(GalileoBase62.encode(body), dek.getPlaintext());

            Map<String, String> headers = new HashMap<>();
            headers.put("Encrypted", "galileo-" + dek.getCiphertext());
            // Any exception in this block, including one thrown by this post, sends the request
            // again as plain JSON with no headers.
            responseBody = getHttpClient().doPostRequest(DYE_SAMPLER_URL, encryptedRequestBody, headers);
        } catch (Exception e) {
            // Fall back to an unencrypted request
            responseBody = getHttpClient().doPostRequest(DYE_SAMPLER_URL, data.toJson(), new HashMap<>());
        }

        FieldNamingStrategy fieldNamingStrategy  =  new FieldNamingStrategy() {
            @Override
            public String translateName(Field f) {
                // For example the field isDyed is looked up as is_dyed, so the reply must use that
                // key for the result to be read.
                return convertCamelToSnake(f.getName());
            }
        };

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.setFieldNamingStrategy(fieldNamingStrategy).create();
        SamplerRsp rsp = gson.fromJson(responseBody, SamplerRsp.class);
        return rsp.isDyed();
    }


    private static String convertCamelToSnake(String str) {
        // Inserts an underscore before each uppercase letter that follows another character, then
        // lowercases everything: isDyed becomes is_Dyed, then is_dyed.
        return str.replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase();
    }

    public class SamplerRsp {

        private boolean isDyed;

        public boolean isDyed() {
            return isDyed;
        }

        public void setDyed(boolean dyed) {
            isDyed = dyed;
        }
    }

    public class AttributesKV {
        private String key;
        private String value;

        public AttributesKV(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public class SamplerReq {
        private String target;
        private List<AttributesKV> attributes;

        public SamplerReq(String target, List<AttributesKV> attributes) {
            this.target = target;
            this.attributes = attributes;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public List<AttributesKV> getAttributes() {
            return attributes;
        }

        public void setAttributes(List<AttributesKV> attributes) {
            this.attributes = attributes;
        }

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
}
