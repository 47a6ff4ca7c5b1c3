SET hivevar:data=example/udfs.tsv;
SET hivevar:pic=1000_1000;
SET hivevar:type=1;
CREATE TABLE IF NOT EXISTS udf_example (k STRING, wh STRING, sep STRING, v STRING, digits STRING)
	ROW FORMAT DELIMITED FIELDS TERMINATED BY '\t';
LOAD DATA LOCAL INPATH '${hivevar:data}' OVERWRITE INTO TABLE udf_example;
CREATE TEMPORARY FUNCTION greater AS 'udf.greater';
CREATE TEMPORARY FUNCTION bduss_decode AS 'udf.bduss_decode';
CREATE TEMPORARY FUNCTION concat_sw_array AS 'udf.concat_sw_array';
CREATE TEMPORARY FUNCTION trace AS 'udf.trace';
SELECT k, wh, greater(wh, '${hivevar:pic}', '${hivevar:type}') FROM udf_example;
SELECT k, bduss_decode(sep, v), concat_sw_array(sep, v), trace(digits) FROM udf_example GROUP BY k;
