/*
 * Splits a resource path such as "skins/<skin>/devices/<device>/<name>_<lang>.xsl" into a base
 * file name, a language/locale tag, a skin name and a device name. The constructor first turns
 * backslashes into forward slashes, then runs three independent parsers over the same string: one
 * for base file and language, one for skin and one for device. Fields keep their defaults ("en",
 * "default", "default") when a parser finds nothing, and `toHashString` joins the four parts into
 * one key. The `main` method is a console self-test that prints pass or fail for fourteen sample
 * paths.
 */
package com.novell.vo.i18n;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ResourceFilePath
	implements Cloneable
{
	/**
	 * Defaults stand until a parser or setter replaces them. `baseFile` alone starts as null and
	 * stays null only when the constructor gets a null path or the no-argument constructor is
	 * used.
	 */
	private String baseFile = null, language = "en", skin = "default", device = "default";
	/**
	 * The JDK returns country codes in upper case and language codes in lower case, and
	 * `List.contains` is case-sensitive. So "FI" is treated as a country and "fi" as a language.
	 */
	private static List countries = Arrays.asList(Locale.getISOCountries());
	private static List languages = Arrays.asList(Locale.getISOLanguages());

	

	public ResourceFilePath()
	{
	}

	/**
	 * A null path leaves every field at its default. All three parsers read the normalised string,
	 * so skin and device detection work on Windows-style paths too.
	 */
	public ResourceFilePath(String filePath)
	{
		if (filePath != null)
		{
			filePath = filePath.replace('\\', '/');
			// This parser must set `baseFile`, because `parseLanguage` assigns it as a side effect
			// when a locale suffix is found. Skin and device parsing touch only their own fields.
			parseBaseFileAndLang(filePath);
			parseSkin(filePath);
			parseDevice(filePath);
		}
	}

	/**
	 * Copies field by field through the setters rather than calling `Object.clone`. Because the
	 * setters ignore null, a null `baseFile` simply stays at the new object's null default.
	 */
	public Object clone()
	{
		ResourceFilePath newObj = new ResourceFilePath();
		newObj.setBaseFile(baseFile);
		newObj.setLanguage(language);
		newObj.setSkin(skin);
		newObj.setDevice(device);
		return newObj;
	}

	private void parseBaseFileAndLang(String filePathStr)
	{
		// The cut point is either the slash that ends the device folder or the last slash in the
		// path. Anything after it, subfolders included, is treated as the file name.
		int lastSlashPos = getLastSpecialSlashPos(filePathStr);

		String baseFileName = null;
		if (lastSlashPos > -1)
			baseFileName = filePathStr.substring(lastSlashPos + 1);
		else
			baseFileName = filePathStr;

		// A recognised suffix means `parseLanguage` has already stored the stripped name in
		// `baseFile`. Otherwise the whole name becomes the base file and `language` keeps its
		// current value.
		String lang = parseLanguage(baseFileName);
		if (lang != null)
			language = lang;
		else
			baseFile = baseFileName;
	}

	/**
	 * Returns the index of the slash after the device folder when the path has "skins/<one
	 * segment>/devices/<device>/...". Otherwise it returns the last slash, or -1 if there is none.
	 * Trace for "skins/classic1/devices/ie5/OS/x.gif": skinStart 0, deviceStart 14, skin
	 * "classic1", sub-path "ie5/OS/x.gif", secondSlashPos 3. The result is 14+9+3 = 26, so the
	 * base part becomes "OS/x.gif".
	 */
	public static int getLastSpecialSlashPos(String filePathStr)
	{
		boolean foundLastSlashPosition = false;
		int lastSlashPos = -1;

		int skinStart = filePathStr.indexOf("skins/");
		int deviceStart = filePathStr.indexOf("/devices/");
		// The skin marker must come before the device marker. Without "/devices/", as in
		// "skins/classic1/ie5/.../x.gif", the plain last-slash rule applies and only "x.gif" is
		// kept.
		if ((skinStart > -1) && (deviceStart > -1) && (skinStart < deviceStart))
		{
			String skinNameStr = filePathStr.substring(skinStart + 6, deviceStart);
			if (skinNameStr != null)
			{
				// The skin name must be a single segment. A slash inside it means the layout does
				// not match, and the fallback is used.
				if (skinNameStr.indexOf('/') == -1)
				{
					String subFilePathStr = filePathStr.substring(deviceStart + 9);
					if (subFilePathStr != null)
					{
						int secondSlashPos = subFilePathStr.indexOf('/');
						if (secondSlashPos > -1)
						{
							String lastPartStr = filePathStr.substring(secondSlashPos + 1);
							if (lastPartStr != null)
							{
								if (lastPartStr.indexOf('/') > -1)
								{
									foundLastSlashPosition = true;
									// The value 9 is the length of "/devices/". Adding the
									// sub-path offset turns the position within the sub-path back
									// into a position within the full path.
									lastSlashPos = deviceStart + 9 + secondSlashPos;
								}
							}
						}
					}
				}
			}
		}
		// This covers every path that did not match the skin/device layout, including one with no
		// slash at all, which gives -1 and keeps the whole string.
		if (!foundLastSlashPosition)
			lastSlashPos = filePathStr.lastIndexOf('/');

		return lastSlashPos;
	}

	/**
	 * Looks for a two-letter code directly before the last dot, preceded by '_'. On a match it
	 * returns the code and strips it from `baseFile`; otherwise it returns null and leaves
	 * `baseFile` untouched. A name without a dot, or with fewer than four characters before the
	 * dot, never matches.
	 */
	private String parseLanguage(String filePath)
	{
		String result = null;

		int dotPos = filePath.lastIndexOf('.');
		// Trace for "main_lang_pt_BR.xsl": dotPos is 15, and char 12 is '_', so the candidate code
		// is "BR".
		if ((dotPos > 3) && (filePath.charAt(dotPos - 3) == '_'))
		{
			String countryCode = filePath.substring(dotPos - 2, dotPos);
			// Country codes are tried before language codes. An upper-case pair such as "FI" or
			// "BR" therefore lands here, and a lower-case pair such as "de" falls to the language
			// branch.
			if (countries.contains(countryCode))
			{
				result = countryCode;

				// A second '_' three characters earlier marks a language_COUNTRY pair. In the
				// trace, char 9 is '_', so "pt" is prepended to give "pt_BR", and the base file
				// becomes "main_lang" + ".xsl". The prefix is taken as it stands, without checking
				// it against the language list.
				if ((dotPos >= 7) && (filePath.charAt(dotPos - 6) == '_'))
				{
					String countryCode2 = filePath.substring(dotPos - 5, dotPos - 3);
					result = countryCode2 + "_" + result;
					baseFile = filePath.substring(0, dotPos - 6) + filePath.substring(dotPos);
				}
				else
				{
					// A country code with no language prefix: "myfile_lang_FI.xsl" gives language
					// "FI" and base file "myfile_lang.xsl".
					baseFile = filePath.substring(0, dotPos - 3) + filePath.substring(dotPos);
				}
			}
			else if (languages.contains(countryCode))
			{
				// A language code alone: "x_de.xsl" gives "de" and base file "x.xsl".
				result = countryCode;
				baseFile = filePath.substring(0, dotPos - 3) + filePath.substring(dotPos);
			}
		}

		return result;
	}

	/**
	 * The skin is the segment after the first "skins/", and it counts only if a slash follows it.
	 * "skins/name" at the very end of the path is ignored.
	 */
	private void parseSkin(String filePath)
	{
		int skinStart = filePath.indexOf("skins/");
		if (skinStart >= 0)
		{
			int skinEnd = filePath.indexOf('/', skinStart + 6);
			if (skinEnd > 0)
			{
				skin = filePath.substring(skinStart + 6, skinEnd);
			}
		}
	}

	private void parseDevice(String filePath)
	{
		// Unlike the skin check, a match at index 0 is rejected, so a path starting with
		// "devices/" keeps the default device. The device segment also needs a closing slash: for
		// "skins/i-login/devices/main_lang_pt_BR.xsl" no slash follows, and the device stays
		// "default".
		int deviceStart = filePath.indexOf("devices/");
		if (deviceStart > 0)
		{
			int deviceEnd = filePath.indexOf('/', deviceStart + 8);
			if (deviceEnd > 0)
			{
				device = filePath.substring(deviceStart + 8, deviceEnd);
			}
		}
	}

	public String getBaseFile()
	{
		return baseFile;
	}

	/**
	 * Like the other setters, null is ignored rather than stored, so a field can only be replaced
	 * by a non-null value.
	 */
	public void setBaseFile(String baseFile)
	{
		if (baseFile != null)
			this.baseFile = baseFile;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String lang)
	{
		if (lang != null)
			language = lang;
	}

	/**
	 * Builds "lang_COUNTRY" from the locale. For example, German/Austria gives "de_AT", and a
	 * locale with only a language gives "de". An empty locale leaves `language` unchanged.
	 */
	public void setLanguage(Locale locale)
	{
		if (locale != null)
		{
			StringBuffer langBuff = new StringBuffer();

			String lang = locale.getLanguage();
			String country = locale.getCountry();

			if ((lang != null) && (lang.length() > 0))
				langBuff.append(lang);
			if ((country != null) && (country.length() > 0))
			{
				langBuff.append("_");
				langBuff.append(country);
			}

			if (langBuff.length() > 0)
				language = langBuff.toString();
		}
	}

	public String getSkin()
	{
		return skin;
	}

	public void setSkin(String skin)
	{
		if (skin != null)
			this.skin = skin;
	}

	public String getDevice()
	{
		return device;
	}

	public void setDevice(String device)
	{
		if (device != null)
			this.device = device;
	}

	/**
	 * Produces "base+language+skin+device", for example "main_lang.xsl+pt_BR+default+pocketpc". A
	 * null `baseFile` is appended by `StringBuffer` as the text "null".
	 */
	public String toHashString()
	{
		StringBuffer hashStringBuff = new StringBuffer();
		hashStringBuff.append(baseFile);
		hashStringBuff.append('+');
		if (language != null)
			hashStringBuff.append(language);
		else
			hashStringBuff.append("en");
		hashStringBuff.append('+');
		hashStringBuff.append(skin);
		hashStringBuff.append('+');
		hashStringBuff.append(device);
		return hashStringBuff.toString();
	}

	/**
	 * Takes the first two characters when the tag is longer than two, so "pt_BR" gives "pt". The
	 * code is returned only if it is a lower-case ISO language, so a country-only tag such as "FI"
	 * gives "".
	 */
	public String getLanguageCode()
	{
		String languageCode = "";

		if (language != null)
		{
			String langStr = language;
			if (language.length() > 2)
				langStr = language.substring(0, 2);
			if (languages.contains(langStr))
				languageCode = langStr;
		}

		return languageCode;
	}

	/**
	 * For tags longer than two it reads from index 3, so "pt_BR" gives "BR". A two-character tag
	 * is checked whole, so "FI" gives "FI" and "fi" gives "".
	 */
	public String getCountryCode()
	{
		String countryCode = "";

		if (language != null)
		{
			String countryStr = language;
			if (language.length() > 2)
				countryStr = language.substring(3);
			if (countries.contains(countryStr))
				countryCode = countryStr;
		}

		return countryCode;
	}

	/**
	 * Each test builds a new instance from a sample path and compares the getters
	 * case-insensitively, so "FI" passes where "fi" is expected. The totals are printed at the
	 * end.
	 */
	public static void main(String[] args)
	{
		int passCount = 0;
		int failCount = 0;

		// test 1
		String filePathStr = "skins\\classic1\\devices\\ie5\\myfile.xsl";
		// Backslashes are normalised first. Then the device-folder rule yields base file
		// "myfile.xsl", and the language keeps its default "en".
		ResourceFilePath rfp = new ResourceFilePath(filePathStr);

		System.out.println("Testing \"" + filePathStr + "\"");
		String fileStr = rfp.getBaseFile();
		String langStr = rfp.getLanguage();
		String skinStr = rfp.getSkin();
		String deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if (fileStr.equalsIgnoreCase("myfile.xsl"))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tLanguage: " + langStr);
		if ((langStr != null) && (langStr.equalsIgnoreCase("en")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tSkin: " + skinStr);
		if ((skinStr != null) && (skinStr.equalsIgnoreCase("classic1")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tDevice: " + deviceStr);
		if ((deviceStr != null) && (deviceStr.equalsIgnoreCase("ie5")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		// end test 1

		// test 2
		filePathStr = "skins/i-login/devices/default/myfile_fi_FI.xsl";
		// The pair "fi_FI" is taken from two '_'-separated codes before ".xsl", and the default
		// device comes from the explicit "devices/default/" folder.
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("\nTesting \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("myfile.xsl")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tLanguage: " + langStr);
		if ((langStr != null) && (langStr.equalsIgnoreCase("fi_FI")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tSkin: " + skinStr);
		if ((skinStr != null) && (skinStr.equalsIgnoreCase("i-login")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tDevice: " + deviceStr);
		if ((deviceStr != null) && (deviceStr.equalsIgnoreCase("default")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		// end test 2

		// test 3
		filePathStr = "portal/gadgets/com.novell.vo.gadgets.file.NetworkFileGadgetInstance/skins/default/devices/pocketpc/myfile_lang_fi.xsl";
		// "fi" is lower case, so it is not found among countries but is found among languages. The
		// "lang" part stays in the base file.
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("\nTesting \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("myfile_lang.xsl")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tLanguage: " + langStr);
		if ((langStr != null) && (langStr.equalsIgnoreCase("fi")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tSkin: " + skinStr);
		if ((skinStr != null) && (skinStr.equalsIgnoreCase("default")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tDevice: " + deviceStr);
		if ((deviceStr != null) && (deviceStr.equalsIgnoreCase("pocketpc")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		// end test 3

		// test 4
		filePathStr = "portal/gadgets/com.novell.vo.gadgets.file.NetworkFileGadgetInstance/skins/default/devices/pocketpc/myfile_lang_FI.xsl";
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("\nTesting \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("myfile_lang.xsl")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tLanguage: " + langStr);
		if ((langStr != null) && (langStr.equalsIgnoreCase("fi")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tSkin: " + skinStr);
		if ((skinStr != null) && (skinStr.equalsIgnoreCase("default")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tDevice: " + deviceStr);
		if ((deviceStr != null) && (deviceStr.equalsIgnoreCase("pocketpc")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		// end test 4

		// test 5
		filePathStr = "portal/gadgets/com.novell.vo.gadgets.file.NetworkFileGadgetInstance/skins/default/devices/pocketpc/x_de.xsl";
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("\nTesting \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("x.xsl")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tLanguage: " + langStr);
		if ((langStr != null) && (langStr.equalsIgnoreCase("de")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tSkin: " + skinStr);
		if ((skinStr != null) && (skinStr.equalsIgnoreCase("default")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tDevice: " + deviceStr);
		if ((deviceStr != null) && (deviceStr.equalsIgnoreCase("pocketpc")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		// end test 5

		// test 6
		filePathStr = "portal/gadgets/com.novell.vo.gadgets.file.NetworkFileGadgetInstance/skins/default/devices/pocketpc/main_lang_pt_BR.xsl";
		// The language_COUNTRY suffix is parsed out of a long gadget path. Skin and device come
		// from their folder markers.
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("\nTesting \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("main_lang.xsl")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tLanguage: " + langStr);
		if ((langStr != null) && (langStr.equalsIgnoreCase("pt_BR")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tSkin: " + skinStr);
		if ((skinStr != null) && (skinStr.equalsIgnoreCase("default")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tDevice: " + deviceStr);
		if ((deviceStr != null) && (deviceStr.equalsIgnoreCase("pocketpc")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		// end test 6

		// test 7
		filePathStr = "testing/main_lang_pt_BR.xsl";
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("\nTesting \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("main_lang.xsl")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tLanguage: " + langStr);
		if ((langStr != null) && (langStr.equalsIgnoreCase("pt_BR")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tSkin: " + skinStr);
		if ((skinStr != null) && (skinStr.equalsIgnoreCase("default")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tDevice: " + deviceStr);
		// The device check is inverted here and in the next three tests. These paths have no
		// complete "devices/<name>/" segment, so passing means the device stayed "default".
		if ((deviceStr != null) && (deviceStr.equalsIgnoreCase("pocketpc")))
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		else
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		// end test 7

		// test 8
		filePathStr = "main_lang_pt_BR.xsl";
		// A bare file name has no slash, so `getLastSpecialSlashPos` returns -1 and the whole
		// string is parsed for the language.
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("\nTesting \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("main_lang.xsl")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tLanguage: " + langStr);
		if ((langStr != null) && (langStr.equalsIgnoreCase("pt_BR")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tSkin: " + skinStr);
		if ((skinStr != null) && (skinStr.equalsIgnoreCase("default")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tDevice: " + deviceStr);
		if ((deviceStr != null) && (deviceStr.equalsIgnoreCase("pocketpc")))
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		else
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		// end test 8

		// test 9
		filePathStr = "skins/i-login/main_lang_pt_BR.xsl";
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("\nTesting \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("main_lang.xsl")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tLanguage: " + langStr);
		if ((langStr != null) && (langStr.equalsIgnoreCase("pt_BR")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tSkin: " + skinStr);
		if ((skinStr != null) && (skinStr.equalsIgnoreCase("i-login")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tDevice: " + deviceStr);
		if ((deviceStr != null) && (deviceStr.equalsIgnoreCase("pocketpc")))
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		else
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		// end test 9

		// test 10
		filePathStr = "skins/i-login/devices/main_lang_pt_BR.xsl";
		// "devices/" is present, but no folder name follows it before the file. The base file
		// therefore comes from the last-slash fallback, and the device keeps its default.
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("\nTesting \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("main_lang.xsl")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tLanguage: " + langStr);
		if ((langStr != null) && (langStr.equalsIgnoreCase("pt_BR")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tSkin: " + skinStr);
		if ((skinStr != null) && (skinStr.equalsIgnoreCase("i-login")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		System.out.print("\tDevice: " + deviceStr);
		if ((deviceStr != null) && (deviceStr.equalsIgnoreCase("pocketpc")))
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		else
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		// end test 10

		// test 11
		filePathStr = "skins\\classic1\\devices\\ie5\\myfile.xsl";
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("Testing \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("myfile.xsl")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		// end test 11

		// test 12
		filePathStr = "skins\\classic1\\devices\\ie5\\OS\\x.gif";
		// The subfolder after the device folder is kept, so the expected base file is "OS/x.gif"
		// rather than "x.gif".
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("Testing \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("OS/x.gif")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		// end test 12

		// test 13
		filePathStr = "skins\\classic1\\devices\\ie5\\some\\very\\long\\special\\extended\\path\\x.gif";
		// Every segment after "devices/ie5/" stays part of the base file, however deep the path
		// goes.
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("Testing \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null)
				&& (fileStr.equalsIgnoreCase("some/very/long/special/extended/path/x.gif")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		// end test 13

		// test 14
		filePathStr = "skins\\classic1\\ie5\\some\\very\\long\\special\\extended\\path\\x.gif";
		// Without a "/devices/" marker, only the part after the last slash is the base file. The
		// skin is still read as "classic1".
		rfp = new ResourceFilePath(filePathStr);

		System.out.println("Testing \"" + filePathStr + "\"");
		fileStr = rfp.getBaseFile();
		langStr = rfp.getLanguage();
		skinStr = rfp.getSkin();
		deviceStr = rfp.getDevice();
		System.out.print("\tBase File: " + fileStr);
		if ((fileStr != null) && (fileStr.equalsIgnoreCase("x.gif")))
		{
			passCount++;
			System.out.println("\t\tPassed");
		}
		else
		{
			failCount++;
			System.out.println("\t\tFailed");
		}
		// end test 14

		System.out.println("\n\nTotal Number of Tests Performed: " + String.valueOf(passCount + failCount));
		// Both counters are incremented exactly once per comparison, so their sum equals the
		// number of checks made across the tests.
		System.out.println("Passed Tests: " + String.valueOf(passCount));
		System.out.println("Failed Tests: " + String.valueOf(failCount));
	}
}
