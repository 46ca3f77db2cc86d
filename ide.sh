#!/usr/bin/env bash
# Starts the Eclipse IDE with this plug-in, on the bundles that the build's test run laid out in
# target/work; the workspace is target/workspace.
set -e
cd "$(dirname "$0")/target"
mkdir -p ide
sed -e 's#\(org.eclipse.equinox.event-[^,]*\.jar\)#\1@2\\:start#' work/configuration/config.ini > ide/config.ini
framework=$(sed -n 's#^osgi.framework=file\\:##p' ide/config.ini)
exec java -jar "$framework" -configuration ide -data workspace -application org.eclipse.ui.ide.workbench -clean "$@"
