#!/bin/sh
# Compiles every source file, those the pom still excludes too, and counts the errors by package.
cd "$(dirname "$0")/.."
mvn -q generate-sources dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null || exit 1
rm -rf target/compile-all && mkdir -p target/compile-all
find src/main/java stubs/java target/generated-sources/r -name '*.java' > target/compile-all.list 2>/dev/null
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -d target/compile-all \
    -cp "target/classes:$(cat target/classpath.txt)" @target/compile-all.list > target/compile-all.log 2>&1
grep -E '^[^ ]+\.java:[0-9]+: error:' target/compile-all.log | sed -E 's#^(src/main/java|stubs/java)/##; s#/[^/]+\.java:.*##; s#/#.#g' \
    | sort | uniq -c | sort -k2
echo "total: $(grep -cE '\.java:[0-9]+: error:' target/compile-all.log) errors (details: target/compile-all.log)"
