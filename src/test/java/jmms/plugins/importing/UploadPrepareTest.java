/*
 * Tests upload_prepare, which takes an xlsx workbook as raw bytes, reads its header row into
 * titled columns, and returns the data rows fitted to those columns. A bad file, an unknown entity
 * and an entity without import rights are each refused with a status and a message.
 */
package jmms.plugins.importing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class UploadPrepareTest extends EngineTestBase {

    private ResponseEntity<JsonNode> upload(String entity, String query, byte[] body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        // The workbook goes as the raw request body, typed as an octet stream, and the endpoint's
        // query string is appended to the path.
        return rest.postForEntity("/$imp/entities/" + entity + "/upload_prepare" + query, new HttpEntity<>(body, headers), JsonNode.class);
    }

    @Test
    void readsTheHeaderAndFitsRowsToIt() throws IOException {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet();
        // A title row sits above the header. With startRow=2 the second sheet row, POI's row 1, is
        // read as the header.
        sheet.createRow(0).createCell(0).setCellValue("用户导入");
        XSSFRow header = sheet.createRow(1);
        header.createCell(0).setCellValue("姓名");
        header.createCell(1).setCellValue("年龄");
        // The empty header cell yields no column, so only two columns come back.
        header.createCell(2); // a blank column, as Excel leaves a formatted empty cell
        sheet.createRow(2).createCell(0).setCellValue("张三");
        XSSFRow longer = sheet.createRow(3);
        longer.createCell(0).setCellValue("李四");
        longer.createCell(1).setCellValue("20");
        longer.createCell(2).setCellValue("多余");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        workbook.write(file);

        JsonNode body = upload("User", "?startRow=2", file.toByteArray()).getBody();

        assertEquals("[{\"index\":1,\"title\":\"姓名\"},{\"index\":2,\"title\":\"年龄\"}]",
                body.get("columns").toString().replace(",\"relations\":null,\"fieldName\":null,\"mapping\":false", ""));
        // Each row is cut to the two header columns: 张三's missing age becomes null, and 李四's third
        // cell is dropped.
        assertEquals("[[\"张三\",null],[\"李四\",\"20\"]]", body.get("rows").toString());
    }

    @Test
    void refusesWhatItCannotRead() {
        ResponseEntity<JsonNode> notExcel = upload("User", "", "not an excel file".getBytes());
        assertEquals(400, notExcel.getStatusCodeValue());
        assertEquals("Check is the excel file valid?", notExcel.getBody().get("message").asText());

        // The body is empty here, so the unknown entity is refused before any attempt to read the
        // file.
        ResponseEntity<JsonNode> unknown = upload("Nope", "", new byte[0]);
        assertEquals(400, unknown.getStatusCodeValue());
        assertEquals("Entity 'Nope' not found", unknown.getBody().get("message").asText());

        // An empty body again, so the import permission is checked before the file is read; the
        // message names the entity by its title.
        ResponseEntity<JsonNode> refused = upload("AuditLog", "", new byte[0]);
        assertEquals(403, refused.getStatusCodeValue());
        assertEquals("您没有'审计日志'的导入权限", refused.getBody().get("message").asText());
    }
}
