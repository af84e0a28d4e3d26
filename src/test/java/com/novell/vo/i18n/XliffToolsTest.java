/*
 * Round-trips a properties file through the two XLIFF command-line tools. ToXliff writes the
 * file's entries as trans-unit fragments, which the test wraps in two file nodes of one XLIFF
 * document. XliffUtil then applies a small stylesheet to each file node and writes the result
 * under the base folder at the path named in the node's original attribute. The test expects each
 * written file to load back as exactly the original properties.
 */
package com.novell.vo.i18n;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A properties file goes through ToXliff, the trans-units are put in an XLIFF file, and
 * XliffUtil writes them back as a properties file under the base path named by the file node.
 */
public class XliffToolsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void propertiesRoundTripThroughXliff() throws Exception
    {
        Properties source = new Properties();
        source.setProperty("greeting", "Hello <b>world</b>");
        source.setProperty("farewell", "Good bye");
        File props = tmp.newFile("Res.properties");
        try (FileOutputStream out = new FileOutputStream(props))
        {
            source.store(out, null);
        }

        File units = new File(tmp.getRoot(), "units.txt");
        // The tool takes the properties path and an output path, and its output is inserted as the
        // body of a file node.
        ToXliff.main(new String[] { props.getPath(), units.getPath() });

        File xliff = tmp.newFile("Res.xlf");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xliff), "UTF-8"))
        {
            // two <file> nodes side by side: each is written
            String body = new String(Files.readAllBytes(units.toPath()), "UTF-8");
            // One original path starts with a slash and the other uses a backslash, yet both are
            // expected under base/portal.
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\">"
                    + "<file original=\"/portal/Res_de.properties\" source-language=\"en\"><body>\n" + body
                    + "</body></file><file original=\"portal\\Res_fr.properties\" source-language=\"en\"><body>\n" + body
                    + "</body></file></xliff>\n");
        }

        File xsl = tmp.newFile("xliff2properties.xsl");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(xsl), "UTF-8"))
        {
            // Writes one id=source line per trans-unit, which is the properties text that
            // XliffUtil saves.
            w.write("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
                    + "<xsl:output method=\"text\"/>\n"
                    + "<xsl:template match=\"/\"><xsl:for-each select=\"//trans-unit\">"
                    + "<xsl:value-of select=\"@id\"/>=<xsl:value-of select=\"source\"/><xsl:text>&#10;</xsl:text>"
                    + "</xsl:for-each></xsl:template>\n</xsl:stylesheet>\n");
        }

        File base = tmp.newFolder("webapp");
        XliffUtil.main(new String[] { xliff.getPath(), xsl.getPath(), base.getPath() });

        String[] written = { "portal/Res_de.properties", "portal/Res_fr.properties" };
        for (int i = 0; i < written.length; i++)
        {
            Properties result = new Properties();
            try (InputStream in = new FileInputStream(new File(base, written[i])))
            {
                result.load(in);
            }
            // Properties equality compares every key and value, so the markup in greeting must
            // survive both conversions unchanged.
            assertEquals(source, result);
        }
    }
}
