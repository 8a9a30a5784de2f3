/*
 * Writes a bean to XML with XmlObjectWriter, reads it back with XmlObjectReader, and checks that
 * the string, the int and the list properties all survive. It also checks that a string value
 * appears as a string element in the output, and that input which is not XML makes the reader
 * throw IOException.
 */
package com.elrorio.util.g.xml;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class XmlObjectPersistenceTest {

    /**
     * A public static class with a no-argument constructor and getter/setter pairs, so that its
     * properties can be written and set back from XML.
     */
    public static class Bean {
        private String name;
        private int count;
        /**
         * The list starts out empty rather than null, so the test can add tags through the getter
         * before writing.
         */
        private List<String> tags = new ArrayList<>();

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public List<String> getTags() { return tags; }
        public void setTags(List<String> tags) { this.tags = tags; }
    }

    @Test
    void beanWrittenAsXmlReadsBack() throws IOException {
        Bean bean = new Bean();
        bean.setName("transfer");
        bean.setCount(7);
        bean.getTags().add("a");
        bean.getTags().add("b");
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        new XmlObjectWriter<Bean>().write(bean, out);
        Bean back = new XmlObjectReader<Bean>().read(new ByteArrayInputStream(out.toByteArray()));

        // Inspects the raw XML text as well as the round-tripped values.
        assertTrue(out.toString().contains("<string>transfer</string>"));
        assertEquals("transfer", back.getName());
        assertEquals(7, back.getCount());
        assertEquals(List.of("a", "b"), back.getTags());
    }

    @Test
    void nonXmlInputFails() {
        // Input that is not XML must surface as an IOException rather than any other exception
        // type.
        assertThrows(IOException.class,
                () -> new XmlObjectReader<Bean>().read(new ByteArrayInputStream("not xml".getBytes())));
    }
}
