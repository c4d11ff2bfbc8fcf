/* Stand-in for the host program's registry server, written for this project: answers the login of
   AclAuthenticator over HTTP on a loopback port from the stand-in user database.
   Start: RegistryServer <port> */
package com.itko.lisa.test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.itko.lisa.acl.AclDbUtility;
import com.itko.lisa.acl.model.DbUser;
import com.itko.lisa.acl.standards.utils.HashUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RegistryServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/acl/authenticate", RegistryServer::authenticate);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Registry stand-in listening on " + server.getAddress());
    }

    private static void authenticate(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        DbUser dbUser = AclDbUtility.loadDbUser(form.getOrDefault("username", ""));
        String password = form.getOrDefault("password", "");
        int status = 401;
        String body = "Invalid user name or password";
        if (dbUser != null && HashUtils.hashPassword(password).equals(dbUser.getSecurePassword())) {
            JsonObject user = new JsonObject();
            user.addProperty("uniqueId", dbUser.getName());
            user.addProperty("name", dbUser.getName());
            JsonArray assignedRoles = new JsonArray();
            dbUser.getRoles().forEach(assignedRoles::add);
            user.add("assignedRoles", assignedRoles);
            status = 200;
            body = user.toString();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return form;
    }
}
