# Builds the project once and sets JAVA_OPENS (the --add-opens flags Ignite needs on Java 17),
# MAIN_CP and TEST_CP (dependency class paths) for the scripts beside it.
MVN="mvn -q -B -Dstyle.color=never"
DEP=org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath
$MVN test-compile $DEP -Dmdep.outputFile=target/main.cp -DincludeScope=runtime
$MVN $DEP -Dmdep.outputFile=target/test.cp -DincludeScope=test
MAIN_CP=$(cat target/main.cp)
TEST_CP=$(cat target/test.cp)
JAVA_OPENS="$($MVN help:evaluate -Dexpression=add.opens -DforceStdout | sed "s/\x1b\[[0-9;]*m//g") -DIGNITE_QUIET=true -DIGNITE_UPDATE_NOTIFIER=false"
