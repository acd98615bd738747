/*
 * Reads poem data as XML with the JDK DOM parser and turns it into Poem, Index and Catelog
 * objects. It also keeps a plain XML favourites file that it can read, append to and prune. Data
 * files under org/vv/data are passed through the cipher built once in the constructor before
 * parsing, while index.xml and the favourites file are parsed as plain XML. Each method that reads
 * a source parses it afresh, so the cipher is the only state shared between calls. When
 * ChineseCode.isTW() holds, search terms are converted with toSimple before matching and returned
 * text with toLong, and getPoem compares against the Index values that searchListByAuthor and
 * searchListByTitle build in that form.
 */
package org.vv.business;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.vv.vo.Catelog;
import org.vv.vo.Index;
import org.vv.vo.Poem;
import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataLoader {
	/**
	 * Built once and reused by every method that reads through CipherInputStream. If
	 * FileEncryptUtils throws, the trace is printed and the field stays null.
	 */
	Cipher cipher;
	public DataLoader(){
		try {
			cipher = FileEncryptUtils.getDecodeAESCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Looks up one poem by reading the whole data file named by index.getFile() and scanning its
	 * node elements in document order. Each node's first title, auth and desc descendants supply
	 * the text. That text is read for every node before the match test, so each lookup costs one
	 * full parse plus a linear scan.
	 */
	public Poem getPoem(Index index){
		String title_text = null;
		String author_text = null;
		String content_text = null;
		Document document = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// The resource is opened relative to the class loader root, so index.getFile() must be
			// a path under org/vv/data, and its bytes pass through the shared cipher before the
			// parser sees them.
			document = factory.newDocumentBuilder().parse(new CipherInputStream(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/"+index.getFile()), cipher));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		NodeList list_node = document.getElementsByTagName("node");
		int len_list = list_node.getLength();
		for(int i=0;i<len_list;i++){			
			Element node = (Element) list_node.item(i);
			Element node_title = (Element) node.getElementsByTagName("title").item(0);
			title_text = node_title.getTextContent();
			Element node_author = (Element) node.getElementsByTagName("auth").item(0);
			author_text = node_author.getTextContent();
			Element node_content = (Element) node.getElementsByTagName("desc").item(0);
			content_text = node_content.getTextContent();
			// Matching is exact on title and author as the index entry shows them (converted with
			// toLong under zh-TW), and the first match wins. The method returns null when no node
			// matches.
			if(ChineseCode.isTW() ? ChineseCode.toLong(title_text).equals(index.getTitle())&&ChineseCode.toLong(author_text).equals(index.getAuth())
					: title_text.equals(index.getTitle())&&author_text.equals(index.getAuth())){
				// Under isTW the returned poem carries the toLong forms, the same forms the
				// comparison just used, so a found poem's title and author equal the index
				// entry's.
				if(ChineseCode.isTW())
					return new Poem(ChineseCode.toLong(title_text),ChineseCode.toLong(author_text),ChineseCode.toLong(content_text));
				else
					return new Poem(title_text,author_text,content_text);
			}	
		}
		// Reached when no node matched, including a file with no node elements at all.
		return null;
	}
	/**
	 * Finds every index entry whose a attribute contains s as a substring, keeping document order.
	 * An empty s matches every entry, since indexOf of an empty string is 0. For example, entries
	 * authored A and AB both come back for s = "A".
	 */
	public List<Index> searchListByAuthor(String s){
		List<Index> list = new ArrayList<Index>();
		String title_text = null;
		String author_text = null;
		String file_text = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			// index.xml is read as plain XML, not through the cipher; each entry is an n element
			// whose t, a and f attributes hold title, author and file.
			document = docBuilderFactory.newDocumentBuilder().parse(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/index.xml"));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList nodeList=document.getElementsByTagName("n");
		int len_list = nodeList.getLength();
		if(ChineseCode.isTW()){
			// The term is converted with toSimple so it can be matched against the raw attribute
			// text; the stored attributes are not converted before the test.
			s= ChineseCode.toSimple(s);
		}
		for(int i=0;i<len_list;i++){
			Element node = (Element) nodeList.item(i);
			author_text = node.getAttribute("a");
			// Filters before reading the other attributes, so a non-matching entry costs only one
			// attribute read.
			if(author_text.indexOf(s)==-1)continue;
			title_text = node.getAttribute("t");
			// The file name is never converted, because getPoem uses it as a resource path.
			file_text = node.getAttribute("f");
			if(ChineseCode.isTW())
				list.add(new Index(ChineseCode.toLong(title_text),ChineseCode.toLong(author_text),file_text));
			else
				list.add(new Index(title_text,author_text,file_text));
		}
		return list;
	}	
	/**
	 * Same scan as searchListByAuthor, but the substring test runs on the t attribute; an empty s
	 * again returns every entry.
	 */
	public List<Index> searchListByTitle(String s){
		List<Index> list = new ArrayList<Index>();
		String title_text = null;
		String author_text = null;
		String file_text = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/index.xml"));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList nodeList=document.getElementsByTagName("n");
		int len_list = nodeList.getLength();
		if(ChineseCode.isTW()){
			s= ChineseCode.toSimple(s);
		}
		for(int i=0;i<len_list;i++){
			Element node = (Element) nodeList.item(i);
			title_text = node.getAttribute("t");
			if(title_text.indexOf(s)==-1)continue;
			author_text = node.getAttribute("a");
			file_text = node.getAttribute("f");
			if(ChineseCode.isTW())
				list.add(new Index(ChineseCode.toLong(title_text),ChineseCode.toLong(author_text),file_text));
			else
				list.add(new Index(title_text,author_text,file_text));
		}
		return list;
	}
	/**
	 * Counts index entries per author and returns the author-count pairs sorted by count, highest
	 * first. Under isTW names are converted with toLong before counting, so two raw names that
	 * convert to the same string share one count.
	 */
	public List<Map.Entry<String,Integer>> getAuthors(){
		Map<String,Integer> map = new HashMap<String,Integer>();
		String author_text = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/index.xml"));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList nodeList=document.getElementsByTagName("n");
		int len_list = nodeList.getLength();
		if(ChineseCode.isTW()){
			for(int i=0;i<len_list;i++){
				Element node = (Element) nodeList.item(i);
				author_text = ChineseCode.toLong(node.getAttribute("a"));
				// A missing key starts at 1 and a present one is incremented. For example, authors
				// A, B, A give A=2, B=1.
				if(map.containsKey(author_text)){
					map.put(author_text, 1+map.get(author_text));
				}else{
					map.put(author_text, 1);
				}
			}
		}else{
			for(int i=0;i<len_list;i++){
				Element node = (Element) nodeList.item(i);
				author_text = node.getAttribute("a");
				if(map.containsKey(author_text)){
					map.put(author_text, 1+map.get(author_text));
				}else{
					map.put(author_text, 1);
				}
			}
		}
		// The entries come from a HashMap, so authors with equal counts keep whatever order the
		// map iterates in, and Collections.sort, being stable, leaves them that way.
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());  
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {  
            //降序排序  
            public int compare(Map.Entry<String, Integer> o1,  
                    Map.Entry<String, Integer> o2) { 
            	// Counts are positive ints, so the subtraction cannot overflow. With A=2 and B=5,
            	// compare(A, B) is 5 - 2 = 3, which places B first.
            	return o2.getValue() - o1.getValue();  
            }  
        });  
        return list;
	}
	/**
	 * Selectors for the method argument of search. Only their distinctness matters to the switch,
	 * and any other value makes search keep every node.
	 */
	public static final int SEARCH_TITLE = 0x1234;
	public static final int SEARCH_DESC = 0x1236;
	/**
	 * Returns every poem in file whose title (SEARCH_TITLE) or desc text (SEARCH_DESC) contains s,
	 * in document order. As with the index searches, an empty s matches every node.
	 */
	public List<Poem> search(String file,String s,int method){
		List<Poem> list = new ArrayList<Poem>();
		String title_text = null;
		String author_text = null;
		String content_text = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(new CipherInputStream(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/"+file), cipher));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList list_node = document.getElementsByTagName("node");
		int len_list = list_node.getLength();
		if(ChineseCode.isTW()){
			// Converted once before the loop, so each node is tested against the toSimple form of
			// the term while the node's own text stays raw.
			s= ChineseCode.toSimple(s);
			for(int i=0;i<len_list;i++){			
				Element node = (Element) list_node.item(i);
				Element node_title = (Element) node.getElementsByTagName("title").item(0);
				title_text = node_title.getTextContent();
				Element node_content = (Element) node.getElementsByTagName("desc").item(0);
				content_text = node_content.getTextContent();
				switch(method){
				case SEARCH_TITLE:
					// continue here targets the enclosing for loop and skips the node; break only
					// leaves the switch and goes on to build the poem.
					if(title_text.indexOf(s)==-1)continue;
					break;
				case SEARCH_DESC:
					if(content_text.indexOf(s)==-1)continue;
					break;
				// Other method values run no test, so the node is kept.
				default:
				}
				// The author is read only after the filter passes, since no match test uses it.
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = node_author.getTextContent();		
				// All three fields are converted with toLong, including the desc text that the
				// filter matched in raw form.
				list.add(new Poem(ChineseCode.toLong(title_text),ChineseCode.toLong(author_text),ChineseCode.toLong(content_text)));
			}		
		}else{
			// Same loop, with no conversion of either the term or the returned text.
			for(int i=0;i<len_list;i++){			
				Element node = (Element) list_node.item(i);
				Element node_title = (Element) node.getElementsByTagName("title").item(0);
				title_text = node_title.getTextContent();
				Element node_content = (Element) node.getElementsByTagName("desc").item(0);
				content_text = node_content.getTextContent();
				switch(method){
				case SEARCH_TITLE:
					if(title_text.indexOf(s)==-1)continue;
					break;
				case SEARCH_DESC:
					if(content_text.indexOf(s)==-1)continue;
					break;
				default:
				}
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = node_author.getTextContent();
				list.add(new Poem(title_text,author_text,content_text));				
			}
		}
		return list;
	}
	/**
	 * Reads catelog.xml through the shared cipher and maps each item element's name, icon and file
	 * attributes into a Catelog, in document order.
	 */
	public List<Catelog> getCatelogs(){
		List<Catelog> list = new ArrayList<Catelog>();
		String nameText = null;
		String iconText = null;
		String contentText = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(new CipherInputStream(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/catelog.xml"), cipher));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList nodeList=document.getElementsByTagName("item");
		int len_list = nodeList.getLength();
		if(ChineseCode.isTW()){
			for(int i=0;i<len_list;i++){			
				Element node = (Element) nodeList.item(i);
				// Only the name is converted; icon and file pass through unchanged.
				nameText = ChineseCode.toLong(node.getAttribute("name"));	
				iconText = node.getAttribute("icon");
				contentText = node.getAttribute("file");
				list.add(new Catelog(nameText,iconText,contentText));				
			}		
		}else{
			for(int i=0;i<len_list;i++){			
				Element node = (Element) nodeList.item(i);
				nameText = node.getAttribute("name");
				iconText = node.getAttribute("icon");
				contentText = node.getAttribute("file");
				list.add(new Catelog(nameText,iconText,contentText));				
			}
		}
		return list;
	}
	/**
	 * Loads every poem from data file s without filtering, in document order, and converts all
	 * three fields with toLong under isTW.
	 */
	public List<Poem> getList(String s){
		List<Poem> list = new ArrayList<Poem>();	
		String title_text = null;
		String author_text = null;
		String content_text = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(new CipherInputStream(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/"+s), cipher));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList list_node = document.getElementsByTagName("node");
		int len_list = list_node.getLength();
		if(ChineseCode.isTW()){
			for(int i=0;i<len_list;i++){			
				Element node = (Element) list_node.item(i);
				Element node_title = (Element) node.getElementsByTagName("title").item(0);
				title_text = node_title.getTextContent();
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = node_author.getTextContent();
				Element node_content = (Element) node.getElementsByTagName("desc").item(0);
				content_text = node_content.getTextContent();				
				list.add(new Poem(ChineseCode.toLong(title_text),ChineseCode.toLong(author_text),ChineseCode.toLong(content_text)));				
			}		
		}else{
			for(int i=0;i<len_list;i++){			
				Element node = (Element) list_node.item(i);
				Element node_title = (Element) node.getElementsByTagName("title").item(0);
				title_text = node_title.getTextContent();
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = node_author.getTextContent();
				Element node_content = (Element) node.getElementsByTagName("desc").item(0);
				content_text = node_content.getTextContent();				
				list.add(new Poem(title_text,author_text,content_text));				
			}
		}
		return list;
	}
	/**
	 * Lists the distinct authors of data file s in order of first appearance. list.contains makes
	 * each insertion a linear scan, so the work grows with the square of the number of distinct
	 * authors. Under isTW, duplicates are removed after conversion.
	 */
	public List<String> getAuthors(String s){
		List<String> list = new ArrayList<String>();	
		String author_text = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(new CipherInputStream(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/"+s), cipher));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList list_node = document.getElementsByTagName("node");
		int len_list = list_node.getLength();
		if(ChineseCode.isTW()){
			for(int i=0;i<len_list;i++){			
				Element node = (Element) list_node.item(i);
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = ChineseCode.toLong(node_author.getTextContent());
				// For example, auth values A, B, A, C yield [A, B, C].
				if(!list.contains(author_text))
					list.add(author_text);				
			}		
		}else{
			for(int i=0;i<len_list;i++){			
				Element node = (Element) list_node.item(i);
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = node_author.getTextContent();
				if(!list.contains(author_text))
					list.add(author_text);				
			}
		}
		return list;
	}
	/**
	 * Returns the poems in data file s whose auth text equals name exactly, with no substring
	 * matching as in the index searches.
	 */
	public List<Poem> getListByAuth(String name,String s){
		List<Poem> list = new ArrayList<Poem>();
		String title_text = null;
		String content_text = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(new CipherInputStream(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/"+s), cipher));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList list_node = document.getElementsByTagName("node");
		int len_list = list_node.getLength();
		if(ChineseCode.isTW()){
			// Only the name is converted with toSimple before the exact comparison. Returned poems
			// are converted with toLong, as in the other readers.
			name= ChineseCode.toSimple(name);
		}
		for(int i=0;i<len_list;i++){			
			Element node = (Element) list_node.item(i);
			Element node_author = (Element) node.getElementsByTagName("auth").item(0);
			// The comparison uses the raw stored author, so name must match it character for
			// character after any conversion above.
			if(!name.equals(node_author.getTextContent()))continue;
			Element node_title = (Element) node.getElementsByTagName("title").item(0);
			title_text = node_title.getTextContent();
			Element node_content = (Element) node.getElementsByTagName("desc").item(0);
			content_text = node_content.getTextContent();				
			// The poem's author is built from name rather than the stored text; the two are equal
			// here because the test above required it.
			if(ChineseCode.isTW())
				list.add(new Poem(ChineseCode.toLong(title_text),ChineseCode.toLong(name),ChineseCode.toLong(content_text)));
			else
				list.add(new Poem(title_text,name,content_text));				
		}
		return list;
	}
	/**
	 * Same distinct-author listing as getAuthors(String), but taken from the plain favourites
	 * file. A file that does not exist yields an empty list without parsing.
	 */
	public List<String> getAuthorsFromFavorite(File file){
		List<String> list = new ArrayList<String>();	
		String author_text = null;
		if(!file.exists())return list;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			// Favourites are parsed as plain XML with no cipher, matching how addFavorite writes
			// them.
			document = docBuilderFactory.newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList list_node = document.getElementsByTagName("node");
		int len_list = list_node.getLength();
		if(ChineseCode.isTW()){
			for(int i=0;i<len_list;i++){			
				Element node = (Element) list_node.item(i);
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = ChineseCode.toLong(node_author.getTextContent());
				if(!list.contains(author_text))
					list.add(author_text);				
			}		
		}else{
			for(int i=0;i<len_list;i++){			
				Element node = (Element) list_node.item(i);
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = node_author.getTextContent();
				if(!list.contains(author_text))
					list.add(author_text);				
			}
		}
		return list;
	}
	/**
	 * Returns the favourite poems whose author matches name; a missing file gives an empty list.
	 */
	public List<Poem> getListByAuthFromFavorite(String name,File file){
		List<Poem> list = new ArrayList<Poem>();
		String title_text = null;
		String content_text = null;
		if(!file.exists())return list;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList list_node = document.getElementsByTagName("node");
		int len_list = list_node.getLength();
		if(ChineseCode.isTW()){
			// The name is converted before the exact comparison, as in getListByAuth. Favourites
			// added under zh-TW are stored in traditional characters, so the stored author is too.
			name= ChineseCode.toSimple(name);
		}
		for(int i=0;i<len_list;i++){			
			Element node = (Element) list_node.item(i);
			Element node_author = (Element) node.getElementsByTagName("auth").item(0);
			// Under isTW both sides pass through toSimple, so a stored author and name that
			// convert to the same string match even if their raw forms differ.
			if(!name.equals(ChineseCode.isTW() ? ChineseCode.toSimple(node_author.getTextContent()) : node_author.getTextContent()))continue;
			Element node_title = (Element) node.getElementsByTagName("title").item(0);
			title_text = node_title.getTextContent();
			Element node_content = (Element) node.getElementsByTagName("desc").item(0);
			content_text = node_content.getTextContent();				
			// The author again comes from the converted name, so under isTW it is toLong of the
			// toSimple form rather than the stored text.
			if(ChineseCode.isTW())
				list.add(new Poem(ChineseCode.toLong(title_text),ChineseCode.toLong(name),ChineseCode.toLong(content_text)));
			else
				list.add(new Poem(title_text,name,content_text));				
		}
		return list;
	}
	/**
	 * Loads every favourite in document order; a missing file gives an empty list. Under isTW all
	 * three fields are converted with toLong.
	 */
	public List<Poem> getListFromFavorite(File file){
		List<Poem> list = new ArrayList<Poem>();	
		if(!file.exists())return list;
		String title_text = null;
		String author_text = null;
		String content_text = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList list_node = document.getElementsByTagName("node");
		int len_list = list_node.getLength();
		if(ChineseCode.isTW()){
			for(int i=0;i<len_list;i++){			
				Element node = (Element) list_node.item(i);
				Element node_title = (Element) node.getElementsByTagName("title").item(0);
				title_text = node_title.getTextContent();
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = node_author.getTextContent();
				Element node_content = (Element) node.getElementsByTagName("desc").item(0);
				content_text = node_content.getTextContent();				
				list.add(new Poem(ChineseCode.toLong(title_text),ChineseCode.toLong(author_text),ChineseCode.toLong(content_text)));				
			}		
		}else{
			for(int i=0;i<len_list;i++){			
				Element node = (Element) list_node.item(i);
				Element node_title = (Element) node.getElementsByTagName("title").item(0);
				title_text = node_title.getTextContent();
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = node_author.getTextContent();
				Element node_content = (Element) node.getElementsByTagName("desc").item(0);
				content_text = node_content.getTextContent();				
				list.add(new Poem(title_text,author_text,content_text));				
			}
		}
		return list;
	}
	/**
	 * Reports whether any stored favourite equals poem, stopping at the first hit. Equality is
	 * whatever Poem.equals defines, applied to the raw stored text with no conversion. A missing
	 * file gives false.
	 */
	public boolean isExist(File file,Poem poem){
		if(!file.exists())return false;
		String title_text = null;
		String author_text = null;
		String content_text = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList list_node = document.getElementsByTagName("node");
		int len_list = list_node.getLength();
		for(int i=0;i<len_list;i++){			
			Element node = (Element) list_node.item(i);
			Element node_title = (Element) node.getElementsByTagName("title").item(0);
			title_text = node_title.getTextContent();
			Element node_author = (Element) node.getElementsByTagName("auth").item(0);
			author_text = node_author.getTextContent();
			Element node_content = (Element) node.getElementsByTagName("desc").item(0);
			content_text = node_content.getTextContent();				
			if(new Poem(title_text,author_text,content_text).equals(poem)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Appends poem as a new node under the root of the favourites file, then rewrites the whole
	 * file. When the file does not exist, it first creates the document with a root element. There
	 * is no check for an equal node, so adding the same poem twice stores two nodes.
	 */
	public void addFavorite(File file,Poem poem){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document = null;
		Element root = null;
		try {
			if(file.exists()){
				// The existing file is parsed before any output stream is opened, because opening
				// a FileOutputStream on the same file truncates it.
				document = factory.newDocumentBuilder().parse(file);
				root = document.getDocumentElement();
			}else{
				document = factory.newDocumentBuilder().newDocument();
				root = document.createElement("root");
				document.appendChild(root);
			}			
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// The node and its children are built in memory first. The title, auth and desc names are
		// the ones every reader here looks up.
		Element node= document.createElement("node");
		root.appendChild(node);

		Element ele_title = document.createElement("title");
		Element ele_author = document.createElement("auth");
		Element ele_content = document.createElement("desc");

		// CDATA keeps characters such as < and & in the text without entity escaping in the
		// output.
		CDATASection title_cdata = document.createCDATASection(poem.getTitle());
		CDATASection auth_cdata = document.createCDATASection(poem.getAuthor());
		CDATASection desc_cdata = document.createCDATASection(poem.getDesc());

		ele_title.appendChild(title_cdata);
		ele_author.appendChild(auth_cdata);
		ele_content.appendChild(desc_cdata);

		node.appendChild(ele_title);
		node.appendChild(ele_author);
		node.appendChild(ele_content);

		TransformerFactory tff = TransformerFactory.newInstance();
		BufferedWriter bw = null;
		try {
			Transformer tf =tff.newTransformer();
			// The indent-amount property uses the xml.apache.org/xslt namespace that the JDK
			// transformer reads; together with indent set to yes, it gives two spaces per nesting
			// level.
			tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			tf.setOutputProperty("encoding", "UTF-8");
			tf.setOutputProperty("indent" , "yes");
			DOMSource dom= new DOMSource(document);
			// The writer's UTF-8 matches the encoding output property, so the bytes agree with the
			// XML declaration the transformer emits.
			bw= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
			StreamResult sr=new StreamResult(bw);
			tf.transform(dom,sr);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			// bw stays null when a step before the writer was created failed, leaving nothing to
			// close.
			if(bw!=null){
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Removes every stored favourite equal to poem, not just the first, then rewrites the file.
	 * Unlike the other favourite methods, it does not check first that the file exists.
	 */
	public void removeFavorite(File file,Poem poem){
		DocumentBuilderFactory docFactory=DocumentBuilderFactory.newInstance();
		Document doc = null;
		try {
			doc = docFactory.newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String title_text = null;
		String author_text = null;
		String content_text = null;
		NodeList list_node = doc.getElementsByTagName("node");
		int len_list = list_node.getLength();
		// Walks from the end: on the JVM's DOM the list is live and shrinks as nodes are removed.
		for(int i=len_list-1;i>=0;i--){			
			Node node = list_node.item(i);
			Element e = (Element) node;
			Element node_title = (Element) e.getElementsByTagName("title").item(0);
			title_text = node_title.getTextContent();
			Element node_author = (Element) e.getElementsByTagName("auth").item(0);
			author_text = node_author.getTextContent();
			Element node_content = (Element) e.getElementsByTagName("desc").item(0);
			content_text = node_content.getTextContent();				
			// Equality again goes through Poem.equals on the raw stored text, as in isExist, so
			// any poem isExist reports as present is one this loop removes.
			if(new Poem(title_text,author_text,content_text).equals(poem)){
				node.getParentNode().removeChild(node);				
			}
		}

		// Output uses the same settings as addFavorite. If no node matched, the file is still
		// rewritten with the same content, re-serialized.
		TransformerFactory tff = TransformerFactory.newInstance();
		BufferedWriter bw = null;
		try {
			Transformer tf =tff.newTransformer();
			tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			tf.setOutputProperty("encoding", "UTF-8");
			tf.setOutputProperty("indent" , "yes");
			DOMSource dom= new DOMSource(doc);
			bw= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
			StreamResult sr=new StreamResult(bw);
			tf.transform(dom,sr);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(bw!=null){
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Like getAuthors(), but counts the auth elements of data file s, read through the cipher,
	 * instead of the index's a attributes. The result is sorted by count, highest first, with ties
	 * left in HashMap order.
	 */
	public List<Map.Entry<String,Integer>> getAuthorsFromFile(String s){
		Map<String,Integer> map = new HashMap<String,Integer>();
		String author_text = null;
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			document = docBuilderFactory.newDocumentBuilder().parse(new CipherInputStream(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/"+s), cipher));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NodeList nodeList=document.getElementsByTagName("node");
		int len_list = nodeList.getLength();
		if(ChineseCode.isTW()){
			for(int i=0;i<len_list;i++){
				Element node = (Element) nodeList.item(i);
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = ChineseCode.toLong(node_author.getTextContent());
				if(map.containsKey(author_text)){
					map.put(author_text, 1+map.get(author_text));
				}else{
					map.put(author_text, 1);
				}
			}
		}else{
			for(int i=0;i<len_list;i++){
				Element node = (Element) nodeList.item(i);
				Element node_author = (Element) node.getElementsByTagName("auth").item(0);
				author_text = node_author.getTextContent();
				if(map.containsKey(author_text)){
					map.put(author_text, 1+map.get(author_text));
				}else{
					map.put(author_text, 1);
				}
			}
		}
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());  
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {   
			//降序排序  
			public int compare(Map.Entry<String, Integer> o1,  
					Map.Entry<String, Integer> o2) { 
				// For example, A=1, B=4, C=4 sorts to B and C first, in map order, and A last.
				return o2.getValue() - o1.getValue();  
			}  
		});  
		return list;
	}
}
