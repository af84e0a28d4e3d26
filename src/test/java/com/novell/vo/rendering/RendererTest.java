package com.novell.vo.rendering;

import static org.junit.Assert.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A page's XML rendered to HTML through JaxpRendererImpl (GadgetManager's System.renderer.UseJAXP
 * branch; the web tests take the default renderer), called as GadgetManager calls it: a
 * stylesheet name relative to the servlet context's base URL, an xsl:include relative to the
 * stylesheet, and a buffered response stream that is not flushed afterwards.
 */
public class RendererTest {

	@ClassRule
	public static TemporaryFolder webapp = new TemporaryFolder();

	private static String base;

	@BeforeClass
	public static void writeStylesheets() throws Exception {
		File dir = webapp.newFolder("portal", "gadgets");
		write(new File(dir, "page.xsl"),
			"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:include href='inc/gadget.xsl'/>"
			+ "<xsl:output method='html' indent='no'/>"
			+ "<xsl:template match='/portal'><html><body><xsl:apply-templates select='Gadget'/></body></html></xsl:template>"
			+ "</xsl:stylesheet>");
		new File(dir, "inc").mkdir();
		write(new File(dir, "inc/gadget.xsl"),
			"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:template match='Gadget'><div class='gadget'><xsl:value-of select='@title'/></div></xsl:template>"
			+ "</xsl:stylesheet>");
		// toURI of an existing directory ends in a slash, so the relative stylesheet name resolves
		// inside the temp web app.
		base = webapp.getRoot().toURI().toString();
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String render(Renderer renderer) throws Exception {
		// Clears the stylesheet cache so the page.xsl written above is compiled now rather than
		// taken from the cache.
		renderer.resetCacheStylesheets();
		renderer.setPrintTimes(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The test never flushes this stream, so the bytes appear only if applyStyleSheet flushes
		// it itself.
		BufferedOutputStream out = new BufferedOutputStream(bytes);
		// The escaped ampersand must stay escaped in the HTML text output.
		renderer.applyStyleSheet("<portal><Gadget title='News &amp; Views'/><Gadget title='Mail'/></portal>",
			"portal/gadgets/page.xsl", base, out, null, null);
		return bytes.toString("UTF-8");
	}

	@Test
	public void jaxpRendererRendersPage() throws Exception {
		String html = render(new JaxpRendererImpl());
		assertTrue(html, html.contains(
			"<body><div class=\"gadget\">News &amp; Views</div><div class=\"gadget\">Mail</div></body>"));
	}
}
