package servidor;

import com.dorvolor.listasiptvpro.classes.AppUtils;
import com.dorvolor.listasiptvpro.classes.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the lists host, the server behind the three addresses in Constants, which can't be
 * had here. Installed by the start and by tests, never by the app, it answers the app's own
 * HttpURLConnection GETs for https addresses from a folder: categorias.json for
 * Constants.listasUrl, todas.json for todasUrl and avisos.json for avisosUrl, and 404 for
 * any other address or a missing file. In the files, {hoje} and {ontem} stand for the dates that
 * AppUtils.dateForPeriod gives today and yesterday.
 */
public final class ServidorListas implements URLStreamHandlerFactory {

    private static File pasta;

    /**
     * The JVM takes one URLStreamHandlerFactory, so later calls only change the folder.
     */
    public static synchronized void instalar(File novaPasta) {
        if (pasta == null) {
            URL.setURLStreamHandlerFactory(new ServidorListas());
        }
        pasta = novaPasta;
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"https".equals(protocol)) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new Conexao(url);
            }
        };
    }

    private static class Conexao extends HttpURLConnection {

        Conexao(URL url) {
            super(url);
        }

        private File arquivo() {
            String endereco = url.toString();
            String nome = endereco.equals(Constants.listasUrl) ? "categorias.json"
                    : endereco.equals(Constants.todasUrl) ? "todas.json"
                    : endereco.equals(Constants.avisosUrl) ? "avisos.json" : null;
            return nome == null ? null : new File(pasta, nome);
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public int getResponseCode() {
            File arquivo = arquivo();
            return arquivo != null && arquivo.isFile() ? HTTP_OK : HTTP_NOT_FOUND;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() != HTTP_OK) {
                throw new FileNotFoundException(url.toString());
            }
            String json = new String(Files.readAllBytes(arquivo().toPath()), StandardCharsets.UTF_8)
                    .replace("{hoje}", AppUtils.dateForPeriod("hoje"))
                    .replace("{ontem}", AppUtils.dateForPeriod("ontem"));
            return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
