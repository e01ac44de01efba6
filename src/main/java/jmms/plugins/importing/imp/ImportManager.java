/*
 * Reads one sheet of an uploaded Excel file into an ImportSheet and runs a row import over parsed
 * rows. readUploadData streams the file through the EasyExcel SAX reader. It treats the row
 * numbered startRow - 1 as the header and later rows as data, fitting each data row to the header
 * width. executeImport runs one ImportExecutor over the rows in order and collects outcomes in an
 * ImportResult sized by the row count.
 */
package jmms.plugins.importing.imp;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.exception.ExcelAnalysisException;
import com.alibaba.excel.metadata.Sheet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jmms.core.model.MetaEntity;
import jmms.plugins.importing.model.ImportColumn;
import jmms.plugins.importing.model.ImportExecution;
import jmms.plugins.importing.model.ImportResult;
import jmms.plugins.importing.model.ImportSheet;

import leap.core.validation.ValidationManager;
import leap.lang.Strings;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.web.api.orm.ModelExecutorFactory;
import leap.web.exception.BadRequestException;

import org.springframework.beans.factory.annotation.Autowired;

public class ImportManager {

    private static final Log log = LogFactory.get(ImportManager.class);

    @Autowired
    protected ValidationManager vm;

    @Autowired
    protected ModelExecutorFactory mef;

    /**
     * Rows are matched against the reader's current row number, so with startRow 1 row 0 is the
     * header and rows from 1 on are data; rows before the header are ignored.
     */
    public ImportSheet readUploadData(final MetaEntity entity, InputStream file, final int sheetNum, final int startRow) throws IOException {
        final ImportSheet sheet = new ImportSheet();

        try(BufferedInputStream bis = new BufferedInputStream(file)){
            final int headerIndex = startRow - 1;

            EasyExcelFactory.readBySax(bis, new Sheet(sheetNum), new AbstractAnalysisEventListener() {

                @Override
                protected void onRow(List<Object> row, AnalysisContext context) {

                    if(context.getCurrentRowNum() == headerIndex) {
                        //header

                        for(int i=0;i<row.size();i++) {
                            Object col = row.get(i);
                            String title = Objects.toString(col, "").trim();
                            // The column gets a one-based position while cells stay zero-based in
                            // the row lists.
                            sheet.addColumn(i + 1, title);
                        }

                        //去掉末尾的空列
                        List<Object> removes = new ArrayList<>();
                        // Scans from the end and drops only trailing blank titles; blank titles
                        // between named ones are kept, so titles [A, "", B, "", ""] keep three
                        // columns.
                        for(int i=sheet.getColumns().size()-1;i>=0;i--) {
                            ImportColumn c = sheet.getColumns().get(i);
                            if(!Strings.isBlank(c.getTitle())) {
                                break;
                            }
                            removes.add(c);
                        }
                        removes.forEach(sheet.getColumns()::remove);

                        return;
                    }

                    if(context.getCurrentRowNum() >= startRow) {
                        //fit header len
                        for(int i=row.size(); i<sheet.getColumns().size(); i++) {
                            row.add(null);
                        }

                        if(row.size() > sheet.getColumns().size()) {
                            for(int i=row.size()-1;i>=sheet.getColumns().size();i--) {
                                row.remove(i);
                            }
                        }

                        sheet.addRow(row);
                    }
                }
            });
        }catch (ExcelAnalysisException e){
            // A BadRequestException raised while reading arrives wrapped and is rethrown as it is;
            // any other parse failure becomes a generic bad request.
            if(e.getCause() instanceof BadRequestException) {
                throw (BadRequestException)e.getCause();
            }
            throw new BadRequestException("Check is the excel file valid?");
        }
        return sheet;
    }

    public ImportResult executeImport(ImportExecution exec, List<List<Object>> rows){

        ImportResult result = new ImportResult(rows.size());
        // One executor is shared by all rows, so its validation and executor cache persist across
        // them; a failing row does not stop the later ones because importRow reports errors
        // instead of throwing.
        ImportExecutor executor = new ImportExecutor(exec, result.reporter(), vm, mef);

        for(List<Object> row : rows) {
            executor.importRow(row);
        }

        return result;
    }

    /**
     * Adapts the reader's listener to a typed onRow callback by casting each parsed row object to
     * a list of cell values; the end-of-analysis hook does nothing.
     */
    protected abstract class AbstractAnalysisEventListener extends AnalysisEventListener {

        @Override
        public final void invoke(Object object, AnalysisContext context) {
            onRow((List<Object>)object, context);
        }

        @Override
        public final void doAfterAllAnalysed(AnalysisContext context) {
        }
        
        protected abstract void onRow(List<Object> row, AnalysisContext context);
    }

}
