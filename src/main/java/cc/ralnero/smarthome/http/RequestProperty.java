/*
 * Collects HTTP request header names and values through a chained builder and exposes them as one
 * map. The builder writes Connection, Authorization, Content-Type or any custom key into a single
 * HashMap, and build wraps that same map without copying it.
 */
package cc.ralnero.smarthome.http;

import java.util.HashMap;

public class RequestProperty {
    
    private static final String PTY_CONNECTION = "Connection";
    private static final String PTY_AUTH = "Authorization";
    private static final String PTY_CONTENT_TYPE = "Content-Type";
    
    private HashMap<String, String> requestProperty;
    
    private RequestProperty(RequestPropertyBuiler builder) {
        // Shares the builder's map, so calling the builder again after build also changes the
        // headers this object returns.
        this.requestProperty = builder.requestProperty;
    }

    public HashMap<String,String> getProperty(){
        return this.requestProperty;
    }
    
    public static final class RequestPropertyBuiler {
        
        private HashMap<String, String> requestProperty = new HashMap<String, String>();
        
        public RequestPropertyBuiler(){}
        
        public RequestPropertyBuiler connection(String val){
            requestProperty.put(PTY_CONNECTION, val);
            return this;
        }
        
        public RequestPropertyBuiler authorization(String val){
            requestProperty.put(PTY_AUTH, val);
            return this;
        }
        
        public RequestPropertyBuiler contentType(String val){
            requestProperty.put(PTY_CONTENT_TYPE, val);
            return this;
        }
        
        /**
         * Setting a key that is already present replaces its earlier value, whether it came from a
         * named method or from add.
         */
        public RequestPropertyBuiler add(String key, String val){
            requestProperty.put(key, val);
            return this;
        }
        
        public RequestProperty build(){
            return new RequestProperty(this);
        }
    }
}
